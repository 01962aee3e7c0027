package almero.connector.databricks.v2.commons.urlparsing;

import org.apache.commons.lang3.StringUtils;

public final class UrlProvider {

    private UrlProvider() {
    }

    /** The workspace's page of a job, e.g. https://host/jobs/101. */
    public static String constructJobUrl(String baseUrl, String jobId) {
        return StringUtils.removeEnd(baseUrl, "/") + "/jobs/" + jobId;
    }
}
