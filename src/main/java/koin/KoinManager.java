package koin;

import org.koin.core.Koin;
import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContext;
import kotlin.jvm.functions.Function1;

public final class KoinManager implements KoinContext {

    public static final KoinManager INSTANCE = new KoinManager();

    private KoinManager() {
    }

    /**
     * Koin's global context holds the one Koin that every caller reads; a second start throws
     * KoinApplicationAlreadyStartedException.
     */
    private void initialize(KoinApplication koinApplication) {
        GlobalContext.INSTANCE.startKoin(koinApplication);
    }

    public KoinApplication start(Function1 appDeclaration) {
        KoinApplication koinApplication;
        // The lock keeps two concurrent callers from both starting a Koin application.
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
        // Any use before start() fails here.
        return GlobalContext.INSTANCE.get();
    }
}
