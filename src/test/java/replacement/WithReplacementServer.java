package replacement;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Test classes that talk to the outside servers extend this: the replacement server is up while they run. */
public abstract class WithReplacementServer {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }
}
