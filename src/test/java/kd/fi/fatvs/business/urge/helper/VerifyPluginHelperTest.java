/*
 * isPluginValid accepts a class name only when it loads in the app given by number. Spaces around
 * the name are trimmed. A blank or unknown app number, or a class that does not load, gives false.
 */
package kd.fi.fatvs.business.urge.helper;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.PlatformRunner;

class VerifyPluginHelperTest {

    @Test
    void aPluginIsValidWhenItsClassLoadsInTheApp() {
        // Registers the apps fatvs and ap as known.
        PlatformRunner.seed(JSON.parseObject("{'entities':{'bos_devportal_bizapp':[{'number':'fatvs'},{'number':'ap'}]}}"));
        assertTrue(VerifyPluginHelper.isPluginValid(" kd.fi.fatvs.business.urge.task.FATVSUrgeExecuteScheduleTask ", 1, "fatvs"));
        // ap is a known app, but the class does not load there, so the result is false.
        assertFalse(VerifyPluginHelper.isPluginValid("kd.fi.ap.urge.OverdueAttribPlugin", 1, "ap"));
        assertFalse(VerifyPluginHelper.isPluginValid("kd.fi.fatvs.business.urge.task.FATVSUrgeExecuteScheduleTask", 1, ""));
        assertFalse(VerifyPluginHelper.isPluginValid("kd.fi.fatvs.business.urge.task.FATVSUrgeExecuteScheduleTask", 1, "nosuchapp"));
    }
}
