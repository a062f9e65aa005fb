/*
 * Tests export of urge schemes as SQL scripts and the checks on the extension properties that
 * schemes use. seed sets up the schemes, syncs a schedule through FATVSScheduleHelper, and stores
 * its job and plan ids on scheme 5001 so the export can find the schedule. exportInsertSQL writes
 * a scheme script and a schedule script into the temp file cache. The scripts hold masked values
 * while the stored rows keep theirs. A failed export writes no file and changes no data.
 */
package kd.fi.fatvs.business.urge.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.MemoryStore;
import kd.bos.stub.RecordingFormView;
import kd.fi.fatvs.business.urge.UrgeSeed;
import kd.fi.fatvs.business.urge.dto.FATVSScheduleSyncDTO;
import kd.fi.fatvs.common.enums.FATVSRepeatModeEnum;

class UrgeSchemeDataHelperTest {

    /** Scheme 5001 (preset "0", enabled, scheduled) also asks for its appliers' preset property "resigned"; 5002 has a channel. */
    private static FATVSScheduleSyncDTO seed() {
        UrgeSeed.seed(s -> {
            JSONObject scheme = UrgeSeed.rows(s, "fatvs_urge_scheme").getJSONObject(0);
            scheme.put("preset", "0");
            scheme.put("enable", "1");
            // One row filters on ap_bill's own "overdue", the other on the referenced user's
            // "resigned".
            scheme.put("extconjson_tag", "{\"filterRow\":[{\"fieldName\":\"overdue\",\"compareType\":\"=\",\"value\":[\"true\"]},"
                    + "{\"fieldName\":\"applier.resigned\",\"compareType\":\"=\",\"value\":[\"false\"]}]}");
            UrgeSeed.rows(s, "fatvs_urge_scheme").getJSONObject(1).put("msgchannel", JSON.parseObject("{\"id\":31,\"number\":\"email\"}"));
            UrgeSeed.addResigned(s);
        });
        // A by-days schedule at minute 30, hour 9, which the export shows as the plan '0 30 9 * *
        // ?'.
        FATVSScheduleSyncDTO dto = FATVSScheduleHelper.syncSchedule(
                FATVSScheduleHelperTest.dto(FATVSRepeatModeEnum.ByDays, new int[] {30}, new int[] {9}, null, null));
        DynamicObject scheme = MemoryStore.find("fatvs_urge_scheme", 5001L);
        scheme.set("jobid", dto.getJobId());
        scheme.set("planid", dto.getPlanId());
        // Saves the ids so the export of 5001 can load its job and schedule rows.
        SaveServiceHelper.update(scheme);
        return dto;
    }

    /**
     * Maps each temp file's name to its content.
     */
    private static Map<String, String> files() {
        Map<String, String> files = new HashMap<>();
        CacheFactory.getCommonCacheFactory().getTempFileCache().getFiles().values().forEach(f -> files.put(f[0], f[1]));
        return files;
    }

    /** The value of {@code column} in the insert of {@code table} in a script (values without ", "). */
    private static String value(String script, String table, String column) {
        // Searching for "INSERT INTO " + table + " (" keeps t_fatvs_urge_scheme from matching the
        // t_fatvs_urge_scheme_a insert.
        String line = script.substring(script.indexOf("INSERT INTO " + table + " ("));
        // Cuts the statement at its CRLF, or at the end of the script if it is the last line.
        line = line.substring(0, line.indexOf("\r\n") < 0 ? line.length() : line.indexOf("\r\n"));
        // The column list has no spaces after its commas, so a plain "," split gives exact names.
        List<String> columns = Arrays.asList(line.substring(line.indexOf('(') + 1, line.indexOf(')')).split(","));
        // 8 is the length of "VALUES (". Splitting on ", " means a value holding ", " would shift
        // every later column.
        String[] values = line.substring(line.indexOf("VALUES (") + 8, line.lastIndexOf(");")).split(", ");
        return values[columns.indexOf(column)];
    }

    @Test
    void exportScriptsHoldTheSchemesMaskedAndTheDataKeepsThem() {
        FATVSScheduleSyncDTO dto = seed();
        // The builder's text starts the scheme script. "overdue" names an extension property to
        // export with the schemes.
        UrgeSchemeDataHelper.exportInsertSQL(new Object[] {5001L}, new StringBuilder("-- urge\r\n"),
                RecordingFormView.create(new ArrayList<>()), new String[] {"overdue"});

        String schemes = files().get("kd_X.X.X_fatvs_urge_scheme.sql");
        // In the script, the scheme is preset '1' and disabled '0'. Its employee, channel and
        // creator become 0, 0 and 1, and the public account becomes ' '.
        assertEquals(Arrays.asList("5001", "'1'", "'0'", "0", "0", "1", "' '"), Arrays.asList("fid", "fpreset", "fenable",
                "ffatvsemployeeid", "fmsgchannelid", "fcreatorid", "fpublicaccount").stream()
                .map(c -> value(schemes, "t_fatvs_urge_scheme", c)).collect(Collectors.toList()));
        assertTrue(schemes.startsWith("-- urge\r\n") && schemes.contains("INSERT INTO t_fatvs_urge_scheme_a (fid,"));
        assertEquals("'1'", value(schemes, "t_fatvs_urge_bizobjext", "fpreset"));
        // The multilingual row's fpkid is the row id joined to the locale.
        assertTrue(schemes.contains("INSERT INTO t_fatvs_urge_bizobjext_l (fid,fpkid,flocaleid,fname) VALUES (7001, '7001_zh_CN', 'zh_CN', '逾期');"));
        String schedules = files().get("kd_X.X.X_fatvs_urge_scheme_schedule.sql");
        // The exported job and schedule are disabled in the script.
        assertEquals("'0'", value(schedules, "t_sch_job", "fenable"));
        assertEquals("'0'", value(schedules, "t_sch_schedule", "fenable"));
        assertEquals("'0 30 9 * * ?'", value(schedules, "t_sch_schedule", "fplan"));
        // The job number is "fatvs_" followed by the scheme number.
        assertEquals("'fatvs_URGE-001'", value(schedules, "t_sch_schedule_entry", "fjobnumber"));
        assertEquals("'kd.fi.fatvs.business.urge.task.FATVSUrgeExecuteScheduleTask'", value(schedules, "t_sch_taskdefine", "fclassname"));

        DynamicObject scheme = MemoryStore.find("fatvs_urge_scheme", 5001L);
        // The stored scheme keeps its own values: creator stays null although the script writes 1.
        assertEquals(Arrays.asList("0", "1", 2001L, null), Arrays.asList(scheme.get("preset"), scheme.get("enable"),
                scheme.get("fatvsemployee_id"), scheme.get("creator")));
        assertEquals("0", MemoryStore.find("fatvs_urge_bizobjext", 7001L).get("preset"));
        // The live job and schedule stay enabled.
        assertEquals("1", MemoryStore.find("sch_job", dto.getJobId()).get("enable"));
        assertEquals("1", MemoryStore.find("sch_schedule", dto.getPlanId()).get("enable"));
    }

    @Test
    void aFailedExportLeavesTheDataAsItWas() {
        FATVSScheduleSyncDTO dto = seed();
        // Removing "dbRoute" from the sch_schedule metadata makes the export throw. The original
        // is registered back in finally.
        JSONObject schedule = EntityMetadataCache.getDescription("sch_schedule");
        JSONObject noRoute = (JSONObject) schedule.clone();
        noRoute.remove("dbRoute");
        EntityMetadataCache.register("sch_schedule", noRoute);
        try {
            assertThrows(KDBizException.class, () -> UrgeSchemeDataHelper.exportInsertSQL(new Object[] {5001L},
                    new StringBuilder(), RecordingFormView.create(new ArrayList<>()), null));
        } finally {
            EntityMetadataCache.register("sch_schedule", schedule);
        }
        // After the failure, the job, the scheme and the temp file cache are as they were before
        // the export.
        assertEquals("1", MemoryStore.find("sch_job", dto.getJobId()).get("enable"));
        assertEquals("0", MemoryStore.find("fatvs_urge_scheme", 5001L).get("preset"));
        assertTrue(files().isEmpty());
    }

    @Test
    void checksBeforeTheExportAndTheExtensionPropertiesTheSchemesUse() {
        seed();
        // Id 404 matches no scheme and appears in neither list below.
        Map<String, List<String>> checks = UrgeSchemeDataHelper.getSchemeCheckBeforeGenSql(new Object[] {5001L, 5002L, 404L});
        // Both checks list URGE-002, the scheme given a message channel in seed.
        assertEquals("[URGE-002]", checks.get("notObj").toString());
        assertEquals("[URGE-002]", checks.get("hasMsgChannel").toString());

        // The referenced property is recorded under its own entity, without the reference's prefix.
        assertEquals("{\"URGE-001\":{\"ap_bill\":[\"overdue\"],\"bos_user\":[\"resigned\"]},\"URGE-002\":{\"ap_bill\":[\"overdue\"]}}",
                JSON.toJSONString(UrgeSchemeDataHelper.getAllSchemeRealUsedExtProps(), SerializerFeature.MapSortField));
        assertEquals("[URGE-001]", UrgeSchemeDataHelper.getSchemeNum4UsedExtProp("bos_user", "resigned").toString());
        assertEquals("{resigned=[URGE-001]}", UrgeSchemeDataHelper.getSchemeNum4UsedExtProp(
                Collections.singletonMap("bos_user", Collections.singleton("resigned"))).toString());
        // An empty property name matches no scheme.
        assertTrue(UrgeSchemeDataHelper.getSchemeNum4UsedExtProp("ap_bill", "").isEmpty());
        // Only "overdue" is not preset.
        assertEquals("{URGE-001={ap_bill=[overdue]}}", UrgeSchemeDataHelper.getSchemeUseNonPresetExtProp(new Object[] {5001L}).toString());

        // Splits on commas and drops empty parts, but keeps spaces: " b" stays as given.
        assertEquals(new HashSet<>(Arrays.asList("a", " b")), UrgeSchemeDataHelper.getMulComboValueSet("a,, b,"));
        assertTrue(UrgeSchemeDataHelper.getMulComboValueSet(",").isEmpty());
        // "," gives an empty set, while an empty string gives null.
        assertNull(UrgeSchemeDataHelper.getMulComboValueSet(""));
    }
}
