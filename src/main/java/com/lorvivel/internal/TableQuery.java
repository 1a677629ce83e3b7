package com.lorvivel.internal;

/**
 * A query on one table of the SDK database. groupBy, having and limit travel in the content URI
 * (DataCollectionUtils.buildUri); the rest go to ContentResolver.query.
 */
public class TableQuery {

    public String tableName;
    public String[] projection;
    public String selection;
    public String[] selectionArgs;
    public String sortOrder;
    public String groupBy;
    public String having;
    public String limit;

    public TableQuery(TableQueryBuilder builder) {
        tableName = builder.tableName;
        projection = builder.columns;
        selection = builder.selection;
        selectionArgs = builder.selectionArgs;
        sortOrder = builder.orderBy;
        groupBy = builder.groupBy;
        having = builder.having;
        limit = builder.limit;
    }

    public static class TableQueryBuilder {
        public String tableName;
        public String[] columns;
        public String selection;
        public String[] selectionArgs;
        public String orderBy;
        public String groupBy;
        public String having;
        public String limit;

        public TableQueryBuilder(String tableName) {
            this.tableName = tableName;
        }

        public void setLimit(int limit) {
            this.limit = String.valueOf(limit);
        }

        public TableQuery build() {
            return new TableQuery(this);
        }
    }
}
