-- Demo warehouse: catalog main, schema sales. Complex values are JSON text, as Databricks's driver returns them.
CREATE SCHEMA sales;
CREATE TABLE sales.customers (id INT PRIMARY KEY, name VARCHAR(100), address VARCHAR(200));
INSERT INTO sales.customers VALUES (1, 'Ada', '{"city":"Paris","zip":"75001"}'),
    (2, 'Linus', '{"city":"Helsinki","zip":"00100"}'), (3, 'Grace', NULL);
CREATE TABLE sales.orders (id BIGINT PRIMARY KEY, customer_id INT REFERENCES sales.customers(id),
    amount DECIMAL(10,2), items VARCHAR(500), attributes VARCHAR(500), created_at TIMESTAMP);
INSERT INTO sales.orders VALUES
    (10, 1, 120.50, '[{"sku":"A1","qty":2}]', '{"channel":"web"}', '2024-03-01 10:00:00'),
    (11, 1, 80.00, '[{"sku":"B2","qty":1}]', '{"channel":"shop"}', '2024-03-02 11:30:00'),
    (12, 2, 300.00, '[{"sku":"A1","qty":5},{"sku":"C3","qty":1}]', '{}', '2024-03-03 09:15:00'),
    (13, 3, 45.25, '[]', NULL, '2024-03-04 16:45:00'), (14, NULL, 9.99, '[]', NULL, '2024-03-05 08:00:00');
CREATE VIEW sales.big_orders AS SELECT id, customer_id, amount FROM sales.orders WHERE amount > 100;
CREATE TABLE sales.customer_revenue (customer_id INT, revenue DECIMAL(12,2));
INSERT INTO sales.customer_revenue VALUES (1, 200.50), (2, 300.00), (3, 45.25);

INSERT INTO information_schema.tables VALUES
    ('main', 'sales', 'customers', 'MANAGED', 'ada@example.com', 'Who buys', '2024-01-10 08:00:00', 'ada@example.com',
        '2024-02-01 09:00:00', 'linus@example.com', 'DELTA', 's3://demo/main/sales/customers'),
    ('main', 'sales', 'orders', 'MANAGED', 'ada@example.com', 'One row per order', '2024-01-10 08:05:00', 'ada@example.com',
        '2024-03-04 17:00:00', 'etl@example.com', 'DELTA', 's3://demo/main/sales/orders'),
    ('main', 'sales', 'big_orders', 'VIEW', 'ada@example.com', 'Orders over 100', '2024-01-11 10:00:00', 'ada@example.com',
        '2024-01-11 10:00:00', 'ada@example.com', NULL, NULL),
    ('main', 'sales', 'customer_revenue', 'MANAGED', 'etl@example.com', 'Revenue per customer', '2024-01-12 06:00:00',
        'etl@example.com', '2024-03-05 06:00:00', 'etl@example.com', 'DELTA', 's3://demo/main/sales/customer_revenue'),
    ('main', 'information_schema', 'tables', 'VIEW', 'System user', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
    ('system', 'access', 'table_lineage', 'MANAGED', 'System user', NULL, NULL, NULL, NULL, NULL, 'DELTA', NULL);
INSERT INTO information_schema.views VALUES
    ('main', 'sales', 'big_orders', 'SELECT id, customer_id, amount FROM main.sales.orders WHERE amount > 100');
INSERT INTO information_schema.columns VALUES
    ('main', 'sales', 'customers', 'id', 0, 'NO', 'INT', 'Customer key'),
    ('main', 'sales', 'customers', 'name', 1, 'YES', 'STRING', 'Full name'),
    ('main', 'sales', 'customers', 'address', 2, 'YES', 'STRUCT', 'Postal address'),
    ('main', 'sales', 'orders', 'id', 0, 'NO', 'BIGINT', 'Order key'),
    ('main', 'sales', 'orders', 'customer_id', 1, 'YES', 'INT', 'Who ordered'),
    ('main', 'sales', 'orders', 'amount', 2, 'YES', 'DECIMAL', 'Total in EUR'),
    ('main', 'sales', 'orders', 'items', 3, 'YES', 'ARRAY', 'Ordered items'),
    ('main', 'sales', 'orders', 'attributes', 4, 'YES', 'MAP', 'Free attributes'),
    ('main', 'sales', 'orders', 'created_at', 5, 'YES', 'TIMESTAMP', 'When ordered'),
    ('main', 'sales', 'big_orders', 'id', 0, 'YES', 'BIGINT', NULL),
    ('main', 'sales', 'big_orders', 'customer_id', 1, 'YES', 'INT', NULL),
    ('main', 'sales', 'big_orders', 'amount', 2, 'YES', 'DECIMAL', NULL),
    ('main', 'sales', 'customer_revenue', 'customer_id', 0, 'YES', 'INT', NULL),
    ('main', 'sales', 'customer_revenue', 'revenue', 1, 'YES', 'DECIMAL', 'Sum of order amounts');
INSERT INTO information_schema.table_constraints VALUES
    ('main', 'sales', 'customers_pk', 'main', 'sales', 'customers', 'PRIMARY KEY'),
    ('main', 'sales', 'orders_pk', 'main', 'sales', 'orders', 'PRIMARY KEY'),
    ('main', 'sales', 'orders_customers_fk', 'main', 'sales', 'orders', 'FOREIGN KEY');
INSERT INTO information_schema.key_column_usage VALUES
    ('main', 'sales', 'customers_pk', 'main', 'sales', 'customers', 'id', 1),
    ('main', 'sales', 'orders_pk', 'main', 'sales', 'orders', 'id', 1),
    ('main', 'sales', 'orders_customers_fk', 'main', 'sales', 'orders', 'customer_id', 1);
INSERT INTO information_schema.constraint_column_usage VALUES
    ('main', 'sales', 'customers', 'id', 'main', 'sales', 'orders_customers_fk');
INSERT INTO information_schema.table_tags VALUES
    ('main', 'sales', 'orders', 'domain', 'sales'), ('main', 'sales', 'orders', 'certified', NULL);
INSERT INTO information_schema.column_tags VALUES
    ('main', 'sales', 'customers', 'name', 'pii', 'true'), ('main', 'sales', 'customers', 'address', 'pii', 'true'),
    ('main', 'sales', 'customers', 'address', 'region', 'EU');
INSERT INTO access.table_lineage VALUES
    ('main', 'sales', 'orders', 'main', 'sales', 'customer_revenue', 'TABLE', 'JOB', '101'),
    ('main', 'sales', 'customers', 'main', 'sales', 'customer_revenue', 'TABLE', 'JOB', '101'),
    ('main', 'sales', 'customers', 'main', 'sales', 'customer_revenue', 'TABLE', 'JOB', '999'),
    ('main', 'sales', 'big_orders', 'main', 'sales', 'customer_revenue', 'TABLE', NULL, NULL),
    ('main', 'sales', 'orders', 'main', 'sales', 'big_orders', 'VIEW', NULL, NULL);
INSERT INTO access.column_lineage VALUES
    ('main', 'sales', 'orders', 'customer_id', 'main', 'sales', 'customer_revenue', 'customer_id', 'JOB', '101'),
    ('main', 'sales', 'customers', 'id', 'main', 'sales', 'customer_revenue', 'customer_id', 'JOB', '101'),
    ('main', 'sales', 'orders', 'amount', 'main', 'sales', 'customer_revenue', 'revenue', 'JOB', '101');
