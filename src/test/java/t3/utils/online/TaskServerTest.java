package t3.utils.online;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.Proxy;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsServer;

import stubs.TaskServerStandIn;
import t3.tasks.TaskState;
import t3.utils.online.api.TaskServerClient;
import t3.utils.online.api.messages.PingRequest;
import t3.utils.online.runningtasks.*;
import t3.utils.online.scheduledtasks.*;
import t3.utils.server3t.ScheduledTask;
import t3.utils.server3t.Task;

/** The task-server client against the stand-in: running and scheduled tasks, certificate check. */
class TaskServerTest {

    static HttpsServer server;
    static TaskServerClient client;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system choose; the real port is read from the server's address.
        server = TaskServerStandIn.start(0, 1000);
        client = TaskServerClient.connect("127.0.0.1", server.getAddress().getPort(), Proxy.NO_PROXY, true);
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void runningTasksExecuteListDetailsRemove() throws IOException {
        ExecuteTaskResponse r = client.send(new ExecuteTaskOperation(new TaskState("t1", "Nightly export", "ExportTask", "{}")));
        String id = r.getExecutionId();
        List<Task> tasks = ((GetListResponse) client.send(new GetListOperation())).getTasks();
        assertTrue(tasks.stream().anyMatch(t -> t.getExecutionId().equals(id) && t.getName().equals("Nightly export")));
        Task details = ((GetDetailsResponse) client.send(new GetDetailsOperation(id))).getTask();
        assertEquals("FINISHED", details.getStatus());
        client.send(new RemoveFinishedOperation(List.of(id)));
        // After removal the details request still succeeds but carries no task.
        assertNull(((GetDetailsResponse) client.send(new GetDetailsOperation(id))).getTask());
    }

    @Test
    void scheduledTasksScheduleListCancel() throws IOException {
        client.send(new ScheduleOperation(new TaskState("s1", "Weekly import", "JSONImportTask", "{\"a\":1}")));
        List<ScheduledTask> list = ((ScheduledListResponse) client.send(new ScheduledListOperation())).getScheduledTasks();
        // The task content is kept verbatim as a JSON string.
        assertEquals("{\"a\":1}", list.get(0).getTaskState().getContent());
        assertEquals("127.0.0.1", list.get(0).getScheduledBy());
        client.send(new CancelOperation("s1"));
        assertTrue(((ScheduledListResponse) client.send(new ScheduledListOperation())).getScheduledTasks().isEmpty());
        // Cancelling an unknown task surfaces as an IOException whose message holds the HTTP
        // status 404.
        IOException e = assertThrows(IOException.class, () -> client.send(new CancelOperation("s1")));
        assertTrue(e.getMessage().contains("404"));
    }

    @Test
    void selfSignedCertificateRefusedUnlessAccepted() {
        TaskServerClient strict = TaskServerClient.connect("127.0.0.1", server.getAddress().getPort(), Proxy.NO_PROXY, false);
        assertThrows(IOException.class, () -> strict.send(new PingRequest("1")));
    }

    @Test
    void serverTasksWindowListsRunningAndScheduledTasks() throws IOException {
        t3.utils.settings.SettingsStore settings = t3.utils.settings.SettingsStore.getInstance();
        // The window reads host, port, certificate and proxy choices from the settings store, not
        // from the client above.
        settings.setServer3TEnabled(true);
        settings.setServer3THost("127.0.0.1");
        settings.setServer3TPort(server.getAddress().getPort());
        settings.setServer3TAcceptAnyCertificate(true);
        settings.setServer3TProxyMode("none");
        client.send(new ExecuteTaskOperation(new TaskState("w1", "Window export", "ExportTask", "{}")));
        client.send(new ScheduleOperation(new TaskState("w2", "Window import", "JSONImportTask", "{}")));
        // A new Shell is passed as parent; disposing it later also disposes the tasks window.
        org.eclipse.swt.widgets.Shell shell = app.tasks.TasksMenu.openServerTasks(new org.eclipse.swt.widgets.Shell(org.eclipse.swt.widgets.Display.getDefault()));
        StringBuilder items = new StringBuilder();
        for (org.eclipse.swt.widgets.Control c : shell.getChildren()) {
            if (c instanceof org.eclipse.swt.widgets.List) {
                // Each SWT list's items are joined on one line so the assertions can search all
                // lists at once.
                items.append(String.join("|", ((org.eclipse.swt.widgets.List) c).getItems())).append("\n");
            }
        }
        // Disposed before the assertions so the windows are closed even when one fails.
        shell.getParent().dispose();
        assertTrue(items.toString().contains("Window export - FINISHED"), items.toString());
        assertTrue(items.toString().contains("Window import (JSONImportTask), by"), items.toString());
        // Cancels the scheduled task so the scheduled-list test still sees an empty list, then
        // turns the server option back off.
        client.send(new CancelOperation("w2"));
        settings.setServer3TEnabled(false);
    }
}
