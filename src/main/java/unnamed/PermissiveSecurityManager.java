/*
 * Security manager whose permission check returns for every permission, so no check denies
 * anything.
 */
package unnamed;

import java.security.Permission;

final class PermissiveSecurityManager extends SecurityManager {
    PermissiveSecurityManager() {
    }

    @Override // java.lang.SecurityManager
    public final void checkPermission(Permission permission) {
    }
}
