// JUnit 4 RunListener that starts the local stand-in for the app's remote servers before any test runs.
// Surefire loads listeners outside Robolectric's sandbox, so the server is started once per test JVM.
package stub;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StartServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        StubServer.ensureStarted();
    }
}
