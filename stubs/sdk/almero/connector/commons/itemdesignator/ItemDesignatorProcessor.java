// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.commons.itemdesignator;

import java.util.Collection;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import almero.connector.common.ItemDesignator;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;

/**
 * Parses then processes each designator, giving one result per designator. A designator whose
 * parsing or processing throws is logged and gives the default result.
 */
public final class ItemDesignatorProcessor<P, R> {
    private static final SimpleLogger log = SimpleLogger.of(ItemDesignatorProcessor.class);

    private final String name;
    private final Function<ItemDesignator, P> parser;
    private final Function<P, R> processor;
    private final Supplier<R> defaultResult;

    private ItemDesignatorProcessor(Builder<P, R> builder) {
        this.name = builder.name;
        this.parser = builder.parser;
        this.processor = builder.processor;
        this.defaultResult = builder.defaultResult;
    }

    public static Builder<ItemDesignator, Object> builder(String name) {
        return new Builder<>(name, Function.identity(), null, null);
    }

    public Stream<R> process(String connectionName, Collection<ItemDesignator> designators) {
        return designators.stream().map(designator -> {
            try {
                return processor.apply(parser.apply(designator));
            } catch (RuntimeException e) {
                log.entry(name + "_failed").context(TracingContext.extractItem(connectionName, designator)).error(e);
                return defaultResult.get();
            }
        });
    }

    public static final class Builder<P, R> {
        private final String name;
        private final Function<ItemDesignator, P> parser;
        private final Function<P, R> processor;
        private final Supplier<R> defaultResult;

        private Builder(String name, Function<ItemDesignator, P> parser, Function<P, R> processor, Supplier<R> defaultResult) {
            this.name = name;
            this.parser = parser;
            this.processor = processor;
            this.defaultResult = defaultResult;
        }

        public <Q> Builder<Q, R> parser(Function<ItemDesignator, Q> parser) {
            return new Builder<>(name, parser, null, defaultResult);
        }

        public <S> Builder<P, S> processor(Function<P, S> processor) {
            return new Builder<>(name, parser, processor, null);
        }

        public Builder<P, R> defaultResult(Supplier<R> defaultResult) {
            return new Builder<>(name, parser, processor, defaultResult);
        }

        public ItemDesignatorProcessor<P, R> build() {
            return new ItemDesignatorProcessor<>(this);
        }
    }
}
