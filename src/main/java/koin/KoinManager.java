package koin;

import org.koin.core.Koin;
import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContext;
import org.koin.core.error.KoinApplicationAlreadyStartedException;
import kotlin.jvm.functions.Function1;

public final class KoinManager implements KoinContext {

    public static final KoinManager INSTANCE = new KoinManager();

    private static Koin koinService;

    private static KoinApplication koinServiceApplication;

    private KoinManager() {
    }

    /**
     * A second call throws KoinApplicationAlreadyStartedException unchecked. The fields are set
     * before appDeclaration runs, so they stay set even if it fails.
     */
    private void initialize(KoinApplication koinApplication) {
        if (koinService == null) {
            koinServiceApplication = koinApplication;
            koinService = koinApplication.getKoin();
            // Every other user of Koin reads the global context.
            GlobalContext.INSTANCE.startKoin(koinApplication);
            return;
        }
        throw sneakyThrow(new KoinApplicationAlreadyStartedException("A Koin Application has already been started"));
    }

    public KoinApplication start(Function1 appDeclaration) {
        KoinApplication koinApplication;
        // The lock keeps two concurrent callers from both passing the null check in initialize().
        synchronized (this) {
            KoinManager koinManager = INSTANCE;
            koinApplication = KoinApplication.Companion.init();
            koinManager.initialize(koinApplication);
            appDeclaration.invoke(koinApplication);
            koinApplication.createEagerInstances();
        }
        return koinApplication;
    }

    @Override
    public Koin get() {
        Koin koin = koinService;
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
