/*
 * Plain holder of four public, mutable string fields with no behaviour.
 */
package unnamed;

public final class AccountInfo {
    public String title;
    public String subtitle;
    public String detail;
    public String extra;
}
