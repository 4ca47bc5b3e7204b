// Stand-in for TrueLicense's ObfuscatedString (not served): it never decodes, so the hidden string stays hidden.
package net.java.truelicense.obfuscate;

public class ObfuscatedString {

    public ObfuscatedString(long[] obfuscated) {
    }

    /** Always empty: the obfuscated text is not decoded. */
    @Override
    public String toString() {
        return "";
    }
}
