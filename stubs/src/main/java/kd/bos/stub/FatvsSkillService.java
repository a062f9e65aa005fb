// Stand-in for the remote app's FatvsSkillService: runs the skill plug-in named by a class path on a pull context.
package kd.bos.stub;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.fi.fatvs.skilldata.ISkillRunnable;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;

public class FatvsSkillService {

    /** Reads the context, creates the {@link ISkillRunnable} {@code classpath} and returns what it pulled. */
    public static SkillRunResult pullData(String contextJson, String classpath) {
        SkillRunContext context = SerializationUtils.fromJsonString(contextJson, SkillRunContext.class);
        try {
            ISkillRunnable runnable = (ISkillRunnable) Class.forName(classpath).getDeclaredConstructor().newInstance();
            return runnable.pullData(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create skill plug-in " + classpath, e);
        }
    }
}
