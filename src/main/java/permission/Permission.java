package permission;

/**
 * A class representing information about a permission request result.
 * 一个代表权限请求结果信息的类。
 * <p>
 * An instance of this class holds state information for a permission that was
 * requested, namely the name of the permission and whether the user allowed it or denied it.
 * 此类的实例保存所请求权限的状态信息，即权限的名称以及用户是允许还是拒绝该权限。
 */
public class Permission {

    // 权限的名称（例如 "android.permission.READ_PHONE_STATE"）
    public final String name;

    // 权限是否被用户授予
    public final boolean granted;

    /**
     * Constructs a new Permission instance.
     * 构造一个新的 Permission 实例。
     *
     * @param name The permission name.
     * @param granted Indicates whether the permission is granted.
     */
    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    /**
     * Equal only when both name and granted match, so a granted and a denied result for the same
     * permission differ. name must be non-null, because equals and hashCode dereference it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Permission that = (Permission) o;
        return granted == that.granted && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals: for name hash h this gives 31*h + 1 when granted and
        // 31*h when denied.
        int result = name.hashCode();
        result = 31 * result + (granted ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                '}';
    }
}
