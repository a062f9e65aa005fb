// Stand-in for the platform's LogFactory: logs through java.util.logging.
package kd.bos.logging;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        Logger logger = Logger.getLogger(clazz.getName());
        return new Log() {
            @Override
            public void info(String msg, Object... args) {
                log(Level.INFO, msg, args);
            }

            @Override
            public void warn(String msg, Object... args) {
                log(Level.WARNING, msg, args);
            }

            @Override
            public void error(String msg, Object... args) {
                log(Level.SEVERE, msg, args);
            }

            @Override
            public void error(Throwable e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }

            // Arguments are appended to the message as a bracketed list rather than filled into {}
            // placeholders, as the platform's logger does.
            private void log(Level level, String msg, Object[] args) {
                int n = args.length;
                Throwable thrown = n > 0 && args[n - 1] instanceof Throwable ? (Throwable) args[n - 1] : null;
                Object[] rest = thrown == null ? args : Arrays.copyOf(args, n - 1);
                logger.log(level, rest.length == 0 ? msg : msg + ' ' + Arrays.toString(rest), thrown);
            }
        };
    }
}
