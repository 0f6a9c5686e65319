/*
 * Stand-in for the host's audit log: writes each event to standard output and keeps the lines it wrote.
 */
package host;

import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.audit.log.LogEvent;

import java.util.ArrayList;
import java.util.List;

public class RecordingAuditLogger implements AuditLogger {

    private final List<String> lines = new ArrayList<>();

    @Override
    public void log(String component, Level level, LogEvent event, String message) {
        String line = String.format("AUDIT %s %s user=%s %s/%s tags=%s: %s", component, level, event.getUser(),
                event.getCategory(), event.getType(), event.getTags(), message);
        System.out.println(line);
        lines.add(line);
    }

    public List<String> getLines() {
        return lines;
    }
}
