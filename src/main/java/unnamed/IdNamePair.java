/*
 * Plain mutable pair of a long id and a String name with getters and setters; name starts as null.
 */
package unnamed;

public final class IdNamePair {

    private long id;
    private String name;

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
