/*
 * Tests the helper that adds urge extension properties to entity types.
 * getEntityTypeWithExtPropsFromCache builds a dto holding an entity's own extension properties
 * plus those of entities it references, and caches it. clearUrgeEntityTypeCache drops cached
 * types, including those that copied the cleared entity's properties. getUrgeBizObjExtDyos loads
 * the extension rows. exportInsertSQL writes them as a script into the temp file cache.
 */
package kd.fi.fatvs.business.urge.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BooleanProp;
import kd.bos.stub.MemoryStore;
import kd.bos.stub.RecordingFormView;
import kd.fi.fatvs.business.urge.UrgeSeed;
import kd.fi.fatvs.business.urge.dto.UrgeEntityTypeDto;

class UrgeBizObjExtPropHelperTest {

    /**
     * Adds row 7002, "resigned" on bos_user with preset "1", beside the seeded row 7001 ("overdue"
     * on ap_bill).
     */
    private static void seed() {
        UrgeSeed.seed(s -> UrgeSeed.rows(s, "fatvs_urge_bizobjext").add(JSON.parseObject("{\"id\":7002,\"name\":\"离职\","
                + "\"number\":\"resigned\",\"attribtype\":\"text\",\"attribsource\":\"plugin\",\"plugin\":\"p\",\"preset\":\"1\","
                + "\"sourceobj\":{\"id\":8002,\"number\":\"bos_user\"},\"bizapp\":{\"id\":9002,\"number\":\"base\"}}")));
    }

    @Test
    void entityTypeWithItsAndReferencedExtensionPropertiesIsCachedUntilCleared() {
        seed();
        UrgeEntityTypeDto dto = UrgeBizObjExtPropHelper.getEntityTypeWithExtPropsFromCache("ap_bill");

        assertTrue(dto.getExtProp("overdue") instanceof BooleanProp);
        assertEquals("resigned", dto.getExtProp("applier.resigned").getName());
        // The referenced property is listed by its path from ap_bill, "applier.resigned", ahead of
        // the entity's own "overdue".
        assertEquals("[applier.resigned, overdue]", dto.getFilterColumns().stream().map(c -> c.get("fieldName"))
                .collect(Collectors.toList()).toString());
        // The platform's cached type is left unchanged; the extension property lives only on the
        // dto.
        assertNull(EntityMetadataCache.getDataEntityType("ap_bill").getProperties().get("overdue"));
        // A second call hits the cache and returns the same instance.
        assertSame(dto, UrgeBizObjExtPropHelper.getEntityTypeWithExtPropsFromCache("ap_bill"));

        // Clearing a referenced entity clears the entity types that copied its properties.
        UrgeBizObjExtPropHelper.clearUrgeEntityTypeCache("bos_user");
        assertNotSame(dto, UrgeBizObjExtPropHelper.getEntityTypeWithExtPropsFromCache("ap_bill"));
    }

    @Test
    void extensionRowsByEntityAndTheNonPresetOnes() {
        seed();
        assertEquals(1, UrgeBizObjExtPropHelper.getUrgeBizObjExtDyos("bos_user").size());
        // An empty set of entity numbers gives no rows.
        assertEquals(0, UrgeBizObjExtPropHelper.getUrgeBizObjExtDyos(Collections.emptySet()).size());
        assertEquals("[bos_user, ap_bill]", UrgeBizObjExtPropHelper.getUrgeBizObjExtDyos().keySet().toString());
        // Only row 7001 has preset "0", so it is the only non-preset property.
        assertEquals("{ap_bill=[overdue]}", UrgeBizObjExtPropHelper.getNonPresetUrgeBizObjExtProp().toString());
    }

    @Test
    void exportedExtensionPropertiesArePresetInTheScriptOnly() {
        seed();
        // Exports only row 7001. The trailing true is passed as it stands.
        UrgeBizObjExtPropHelper.exportInsertSQL(new Object[] {7001L}, new StringBuilder(), RecordingFormView.create(new ArrayList<>()), true);

        // Each temp file entry is {file name, content}; the test takes the first one.
        String[] file = CacheFactory.getCommonCacheFactory().getTempFileCache().getFiles().values().iterator().next();
        assertEquals("kd_X.X.X_fatvs_urge_bizobjext.sql", file[0]);
        // The script writes 'overdue' with preset '1', and row 7002 is left out because it was not
        // chosen.
        assertTrue(file[1].contains("'overdue'") && file[1].contains("'1'") && !file[1].contains("'resigned'"));
        // The stored row keeps preset "0", so only the script changes.
        assertEquals("0", MemoryStore.find("fatvs_urge_bizobjext", 7001L).get("preset"));
    }
}
