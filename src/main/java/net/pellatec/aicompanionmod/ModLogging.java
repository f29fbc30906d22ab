/*
 * Builds, on first use, a dedicated log4j logger named aicompanionmod that writes to its own file
 * under logs/aicompanionmod. Each session gets a new file, which rolls over to gzip archives every
 * 5MB. getLogger checks a volatile flag, and the synchronized init checks it again, so the file
 * appender is attached once even under concurrent first calls. If setup fails, a plain logger with
 * the same name is still returned.
 */
package net.pellatec.aicompanionmod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

public final class ModLogging {

    private static final String MOD_ID = "aicompanionmod";
    private static final String LOGGER_NAME = "aicompanionmod";

    /**
     * LOGGER is written before the volatile INITIALIZED write, so a thread that reads the flag as
     * true also sees LOGGER.
     */
    private static Logger LOGGER;
    private static volatile boolean INITIALIZED = false;

    private ModLogging() {}

    public static Logger getLogger() {
        if (!INITIALIZED) {
            init();
        }
        return LOGGER;
    }

    private static synchronized void init() {
        if (INITIALIZED) return;

        try {
            // The path is relative to the working directory, not the config directory.
            Path logDir = Path.of("logs", MOD_ID);
            Files.createDirectories(logDir);

            String timestamp = LocalDateTime.now()
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss"));

            // One file per session, named from the start time to the second.
            String logFile = logDir.resolve("session-" + timestamp + ".log").toString();

            // The cast needs log4j-core as the backend, which is how the appender can be added at
            // runtime.
            LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
            Configuration config = ctx.getConfiguration();

            PatternLayout layout = PatternLayout.newBuilder()
                    .withPattern("[%d{HH:mm:ss}] [%level] %msg%n")
                    .withConfiguration(config)
                    .build();

            // %i numbers the rolled archives, giving the session file name followed by .1.gz,
            // .2.gz and so on.
            RollingFileAppender appender = RollingFileAppender.newBuilder()
                    .withName("AICompanionFile")
                    .withFileName(logFile)
                    .withFilePattern(logFile + ".%i.gz")
                    .withLayout(layout)
                    .withPolicy(SizeBasedTriggeringPolicy.createPolicy("5MB"))
                    .setConfiguration(config)
                    .build();

            appender.start();
            config.addAppender(appender);

            // getLoggerConfig returns the nearest ancestor, often the root, when no config exists
            // for this name. The name check keeps the appender off the root, which would otherwise
            // send all game logging into this file.
            LoggerConfig loggerConfig = config.getLoggerConfig(LOGGER_NAME);

            if (!loggerConfig.getName().equals(LOGGER_NAME)) {
                loggerConfig = new LoggerConfig(LOGGER_NAME, Level.DEBUG, false);
                config.addLogger(LOGGER_NAME, loggerConfig);
            }

            loggerConfig.addAppender(appender, Level.DEBUG, null);
            // Non-additive, so mod messages go only to this file and not to the parent appenders.
            loggerConfig.setAdditive(false);

            // updateLoggers applies the changed configuration to loggers that already exist.
            ctx.updateLoggers();

            LOGGER = LogManager.getLogger(LOGGER_NAME);
            LOGGER.info("AI Companion Mod logging initialized: {}", logFile);

            INITIALIZED = true;

        } catch (Exception e) {
            // Fallback: still provide a working logger so mod doesn't die
            LOGGER = LogManager.getLogger(LOGGER_NAME);
            LOGGER.error("Failed to initialize mod logging", e);
            // The flag is set even on failure, so init is not retried on every getLogger call.
            INITIALIZED = true;
        }
    }
}
