package koin;

import cb.a_2;
import cb.b_2;
import fb.d_2;
import ua.l_2;

public final class KoinManager implements KoinContext {

    public static final KoinManager INSTANCE = new KoinManager();

    private static a_2 koinService;

    private static b_2 koinServiceApplication;

    private KoinManager() {
    }

    /**
     * A second call throws d_2 unchecked. The fields are set before appDeclaration runs, so they
     * stay set even if it fails.
     */
    private void initialize(b_2 koinApplication) {
        if (koinService == null) {
            koinServiceApplication = koinApplication;
            koinService = koinApplication.c();
            return;
        }
        throw sneakyThrow(new d_2("A Koin Application has already been started"));
    }

    public b_2 start(l_2 appDeclaration) {
        b_2 koinApplication;
        // The lock keeps two concurrent callers from both passing the null check in initialize().
        synchronized (this) {
            KoinManager koinManager = INSTANCE;
            koinApplication = b_2.c.a();
            koinManager.initialize(koinApplication);
            appDeclaration.invoke(koinApplication);
            koinApplication.b();
        }
        return koinApplication;
    }

    @Override
    public a_2 get() {
        a_2 koin = koinService;
        if (koin != null) {
            return koin;
        }
        // Any use before start() fails here.
        throw new IllegalStateException("KoinApplication has not been started".toString());
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
