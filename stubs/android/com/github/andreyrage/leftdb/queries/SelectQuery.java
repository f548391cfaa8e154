// Stand-in for the LeftDB library's SelectQuery, which no registry serves: the entity to read and
// the SQL order of its rows.
package com.github.andreyrage.leftdb.queries;

public class SelectQuery<T> {

    private final Class<T> entity;
    private final String orderBy;

    private SelectQuery(Class<T> entity, String orderBy) {
        this.entity = entity;
        this.orderBy = orderBy;
    }

    public Class<T> getEntity() {
        return entity;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public static Builder<Object> builder() {
        return new Builder<>(Object.class);
    }

    public static class Builder<T> {
        private final Class<T> entity;
        private String orderBy;

        private Builder(Class<T> entity) {
            this.entity = entity;
        }

        public <E> Builder<E> entity(Class<E> entity) {
            return new Builder<E>(entity).orderBy(orderBy);
        }

        public Builder<T> orderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public SelectQuery<T> build() {
            return new SelectQuery<>(entity, orderBy);
        }
    }
}
