/*
 * Thin static wrappers that send permission checks, rationale queries and requests to the API 23
 * Activity methods. NovoDigitoActivity calls them only when SDK_INT is 23 or higher.
 */
package br.andre.almeida.novodigito;

public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static int checkPermission(NovoDigitoActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static boolean shouldShowRationale(NovoDigitoActivity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(NovoDigitoActivity activity, String[] permissions, int id) {
        activity.requestPermissions(permissions, id);
    }
}
