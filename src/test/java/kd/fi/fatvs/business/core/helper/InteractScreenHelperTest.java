/*
 * Tests the helpers that gather what an interaction screen needs for scene IS1: the live avatar
 * link, the wait time, pictures, tips and figure parameters, the employee's name and avatar, and
 * the speech-recognition settings. Each test reseeds the platform with the tenant, one employee
 * with voice 9, the scene and the given application parameters. It then checks the values read
 * back, or checks that missing settings or the unknown scene IS9 raise KDException. Picture paths
 * are reported under the tenant domain.
 */
package kd.fi.fatvs.business.core.helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDException;
import kd.bos.stub.PlatformRunner;
import kd.fi.fatvs.business.core.dto.smart.EmployeeInfoDO;
import kd.fi.fatvs.business.core.dto.smart.InteractInfoDO;
import kd.fi.fatvs.business.core.dto.smart.XfLiveInfoDO;
import kd.fi.fatvs.business.core.dto.smart.XfyunInfoDO;

class InteractScreenHelperTest {

    /**
     * The three offline avatar settings that queryIflytekLiveInfo needs together; the URL has no
     * scheme.
     */
    static final String OFFLINE = "\"iflytek_offline_url\":\"127.0.0.1:0/\",\"iflytek_offline_appid\":\"app\","
            + "\"iflytek_offline_appsecret\":\"secret\"";

    private static final String DOMAIN = "http://127.0.0.1:8080/ierp";

    /** The scene IS1 of employee 2001 (voice 9), with its pictures, tips and figure parameters. */
    private static void seed(String appParams) {
        StringBuilder params = new StringBuilder();
        // The seven figure parameters as name and value pairs, with their order matching values.
        String[] names = {"scale", "bottom", "right", "left", "maska", "maskb", "maskc"};
        int[] values = {70, 0, 70, 70, 0, 20, 80};
        for (int i = 0; i < names.length; i++) {
            // Builds a comma-separated JSON list with no comma before the first entry.
            params.append(i == 0 ? "" : ",").append("{\"paramname\":\"").append(names[i]).append("\",\"paramvalue\":")
                    .append(values[i]).append('}');
        }
        PlatformRunner.seed(JSON.parseObject("{\"context\":{\"tenantCode\":\"t1\"},\"appParams\":{" + appParams + "},"
                + "\"entities\":{\"fatvs_employee\":[{\"id\":2001,\"name\":\"小金\",\"imagenumber\":\"3\","
                + "\"image\":\"x/images/pc/other/a.png\",\"voice\":{\"id\":9}}],"
                + "\"fatvs_employeevoice\":[{\"id\":9,\"number\":\"xiaoyan\"}],"
                + "\"fatvs_interactscene\":[{\"id\":1,\"number\":\"IS1\",\"employee\":{\"id\":2001},\"outoftime\":\"1\","
                + "\"picentry\":[{\"pictype\":\"0\",\"picture\":\"logo.png\"},{\"pictype\":\"1\",\"picture\":\"\"}],"
                + "\"contententry\":[{\"title\":\"t1\",\"describe\":\"d1\",\"picture2\":\"p.png\"}],"
                + "\"paramentryentity\":[" + params + "]}]}}"));
    }

    @Test
    void liveInfoHasATokenTheLinkAndTheEmployeesAnchorAndVoice() throws Exception {
        seed(OFFLINE);

        XfLiveInfoDO info = InteractScreenHelper.queryIflytekLiveInfo("IS1");

        // The token's value is not fixed, so only its presence is checked.
        assertFalse(info.getToken_l().isEmpty());
        assertEquals("app", info.getAppid_l());
        assertTrue(info.getUrl_l().matches("ws://127\\.0\\.0\\.1:\\d+/avatar-ws/v1/link"), info.getUrl_l());
        // The anchor comes from the employee's imagenumber and the voice from the number of voice
        // 9.
        assertEquals("3", info.getAnchorid());
        assertEquals("xiaoyan", info.getVcn());
        assertEquals(DOMAIN + "/kingdee/fi/fatvs/fatvs_smart_screen/static/FinancialDigitalEmployee_bg_0512.png",
                info.getBgUrl());
    }

    @Test
    void liveInfoNeedsAllThreeSettingsAndAKnownScene() {
        // The app secret is left out, and that alone is enough to fail.
        seed("\"iflytek_offline_url\":\"127.0.0.1:0\",\"iflytek_offline_appid\":\"app\"");
        assertThrows(KDException.class, () -> InteractScreenHelper.queryIflytekLiveInfo("IS1"));

        seed(OFFLINE);
        assertThrows(KDException.class, () -> InteractScreenHelper.queryIflytekLiveInfo("IS9"));
    }

    @Test
    void screenInfoHasWaitTimePicturesTipsAndFigureParameters() {
        seed("");

        InteractInfoDO info = InteractScreenHelper.queryInteractScreenInfo("IS1");

        // With outoftime set to "1" the reported wait time is "10".
        assertEquals("10", info.getWaitTime());
        assertEquals(DOMAIN + "/logo.png", info.getTitle().get("logUrl"));
        // The empty type 1 picture stays empty instead of gaining the domain prefix.
        assertEquals("", info.getTitle().get("bgUrl"));
        Map<String, Object> tip = info.getContent().get(0);
        assertEquals("t1", tip.get("title"));
        assertEquals("d1", tip.get("describe"));
        assertEquals(DOMAIN + "/p.png", tip.get("picture"));
        Map<String, Object> figure = info.getFigureParam();
        // scale 70 comes back as the fraction 0.7000, while left and bottom stay integers.
        assertEquals(new BigDecimal("0.7000"), figure.get("scale"));
        assertEquals(70, figure.get("left"));
        assertEquals(0, figure.get("bottom"));
        // The mask holds maska, maskb and maskc in that order, followed by 0.
        assertArrayEquals(new int[] {0, 20, 80, 0}, (int[]) figure.get("mask"));
        // An unknown scene gives an empty result here, not an exception.
        assertNull(InteractScreenHelper.queryInteractScreenInfo("IS9").getWaitTime());
    }

    @Test
    void employeeInfoHasNameAndAvatarOnTheTenantsAddress() {
        seed("");

        EmployeeInfoDO info = InteractScreenHelper.queryEmployeeInfo("IS1");

        assertEquals(2001L, info.geteId());
        assertEquals("小金", info.geteName());
        // Everything before /images in the stored image path is replaced by the domain.
        assertEquals(DOMAIN + "/images/pc/other/a.png", info.geteAvatar());
        assertThrows(KDException.class, () -> InteractScreenHelper.queryEmployeeInfo("IS9"));
    }

    @Test
    void speechSettingsAreEmptyWhenNoneAndAnErrorWhenPartlyFilled() {
        seed("\"xfyun_url\":\"http://10.0.0.5:8080\",\"xfyun_appid\":\"xf1\",\"xfyun_apikey\":\"k1\","
                + "\"xfyun_appsecret\":\"s1\"");
        XfyunInfoDO info = InteractScreenHelper.queryXfyunInfo();
        // http becomes ws and https becomes wss, with /v2/iat appended after the host.
        assertEquals("ws://10.0.0.5:8080/v2/iat", info.getUrl_a());
        assertEquals("k1", info.getApikey_a());
        seed("\"xfyun_url\":\"https://10.0.0.5\",\"xfyun_appid\":\"xf1\",\"xfyun_apikey\":\"k1\",\"xfyun_appsecret\":\"s1\"");
        assertEquals("wss://10.0.0.5/v2/iat", InteractScreenHelper.queryXfyunInfo().getUrl_a());

        seed("");
        // With no speech settings at all, the result carries a null URL instead of failing.
        assertNull(InteractScreenHelper.queryXfyunInfo().getUrl_a());

        seed("\"xfyun_url\":\"10.0.0.5\",\"xfyun_appid\":\"xf1\"");
        // Giving only two of the four settings is an error.
        assertThrows(KDException.class, InteractScreenHelper::queryXfyunInfo);
    }
}
