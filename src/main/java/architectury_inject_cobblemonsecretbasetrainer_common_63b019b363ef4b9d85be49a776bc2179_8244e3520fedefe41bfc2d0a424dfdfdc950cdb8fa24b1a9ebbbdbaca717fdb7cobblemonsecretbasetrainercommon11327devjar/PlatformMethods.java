/*
 * Reports which mod loader the shared code is running on; getCurrentTarget returns the fixed
 * string "fabric".
 */
package architectury_inject_cobblemonsecretbasetrainer_common_63b019b363ef4b9d85be49a776bc2179_8244e3520fedefe41bfc2d0a424dfdfdc950cdb8fa24b1a9ebbbdbaca717fdb7cobblemonsecretbasetrainercommon11327devjar;

public final class PlatformMethods {

    public static String getCurrentTarget() {
        return "fabric";
    }
}
