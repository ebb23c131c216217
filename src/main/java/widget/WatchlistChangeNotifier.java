/*
 * Forwards watchlist change sets to the widget service and then broadcasts a watchlists-changed
 * command. Both steps are skipped when there is nothing to report.
 */
package widget;

import app.sync.WidgetCommands;

import android.content.Context;

import com.galsabex.root.platts.widget.IWidgetServiceInteractor;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class WatchlistChangeNotifier {
    private final IWidgetServiceInteractor widgetServiceInteractor;
    private final Context context;

    public WatchlistChangeNotifier(IWidgetServiceInteractor widgetServiceInteractor, Context context) {
        Intrinsics.checkNotNullParameter(widgetServiceInteractor, "widgetServiceInteractor");
        Intrinsics.checkNotNullParameter(context, "context");
        this.widgetServiceInteractor = widgetServiceInteractor;
        this.context = context;
    }

    /**
     * Takes a pair of key lists such as WatchlistDiffer.diff returns; when both lists are empty it
     * returns before the interactor or the command is reached.
     */
    public final void notifyChanges(Pair<List<String>, List<String>> changedInfo) {
        Intrinsics.checkNotNullParameter(changedInfo, "changedInfo");
        if (((List) changedInfo.getFirst()).isEmpty() && ((List) changedInfo.getSecond()).isEmpty()) {
            return;
        }
        // The interactor gets the lists before the command is sent.
        widgetServiceInteractor.sendListOfChangedWatchLists(changedInfo);
        WidgetCommands.INSTANCE.send(context, "COMMAND_WATCHLISTS_CHANGED");
    }
}
