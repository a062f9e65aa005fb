/*
 * Seeds the in-memory platform with a fixed request context, offline avatar app parameters and a
 * default employee 2001 that has voice 9. Tests then read rows back by id.
 */
package kd.fi.fatvs.business.core.task;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.PlatformRunner;

/** Seeds an employee and the offline avatar stand-in on a free loopback port, plus the given rows. */
public class MediaSeed {

    /**
     * entities is spliced into the entities object after the employee array, so it must be empty
     * or start with a comma.
     */
    public static void seed(String entities) {
        PlatformRunner.seed(JSON.parseObject("{\"context\":{\"currUserId\":1,\"tenantId\":\"t1\",\"tenantCode\":\"t1\","
                + "\"accountId\":\"a1\",\"globalSessionId\":\"s1\"},\"appParams\":{\"iflytek_offline_url\":"
                + "\"127.0.0.1:0/\",\"iflytek_offline_appid\":\"app\",\"iflytek_offline_appsecret\":\"secret\"},"
                + "\"entities\":{\"fatvs_employee\":[{\"id\":2001,\"imagetype\":\"2\",\"imagenumber\":3,"
                + "\"voice\":{\"id\":9,\"number\":\"xiaoyan\"}}]" + entities + "}}"));
    }

    /**
     * Loads one row of the given entity by primary key, showing whatever the code under test
     * saved.
     */
    public static DynamicObject load(long id, String entity) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }
}
