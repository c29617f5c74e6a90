/*
 * Immutable key record that pairs a type URL, also resolved to a key type at construction, with
 * key bytes, a material category, an output prefix type and an optional id requirement. create
 * requires raw-prefix keys to have no id requirement and every other prefix type to have one. When
 * that rule is broken it calls the failure helper and returns null if that call comes back.
 */
package unnamed;

public final class PrefixedKey implements KeySerialization {
    public final KeyBytes keyData;
    public final PrefixType outputPrefixType;
    public final KeyMaterialCategory parameters;
    public final Integer idRequirement;
    public final String typeUrl;
    public final KeyType typeKey;

    public PrefixedKey(String str, KeyBytes keyBytes, KeyMaterialCategory keyMaterialCategory, PrefixType prefixType, Integer num) {
        this.typeUrl = str;
        // The key type is derived once from the same URL here, and both fields are final, so they
        // stay consistent for the object's life.
        this.typeKey = KeyTemplateLookup.toKeyType(str);
        this.keyData = keyBytes;
        this.parameters = keyMaterialCategory;
        this.outputPrefixType = prefixType;
        this.idRequirement = num;
    }

    public static PrefixedKey create(String str, KeyBytes keyBytes, KeyMaterialCategory keyMaterialCategory, PrefixType prefixType, Integer num) {
        if (prefixType == PrefixType.RAW) {
            if (num != null) {
                UnhandledKeyUtils.fail("Keys with output prefix type raw should not have an id requirement.");
                return null;
            }
        } else if (num == null) {
            UnhandledKeyUtils.fail("Keys with output prefix type different from raw should have an id requirement.");
            return null;
        }
        return new PrefixedKey(str, keyBytes, keyMaterialCategory, prefixType, num);
    }
}
