/*
 * Base class whose every callback rejects the call by throwing UnsupportedOperationException, so
 * an event that reaches a method no subclass overrides fails loudly instead of being ignored. The
 * methods fall into two groups. Those marked final can never be handled by a subclass and always
 * throw. The rest are defaults that a concrete subclass replaces for the events it supports. Being
 * abstract, it is only instantiated through such a subclass, and it holds no state, so calls may
 * arrive in any order.
 */
package wearable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public abstract class AbstractWearableStub extends WearableStubBase {

    /**
     * Final, so client requests can never be handled anywhere in this class hierarchy; every call
     * throws.
     */
    @Override
    public final void onClientRequest(ClientRequest clientrequest)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Overridable default: a subclass that handles service events replaces this, otherwise the
     * call throws.
     */
    @Override
    public void onServiceEvent(ServiceEvent serviceevent)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onListenerInfo(ListenerInfo listenerinfo)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onChannelFd(ChannelFdParcelable channelfdparcelable)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onFileDescriptor(FileDescriptorParcel filedescriptorparcel)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onChecksum(ChecksumUtils checksumutils)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * A subclass that overrides this receives the DataHolder; this default throws without touching
     * it, so nothing here closes the holder.
     */
    @Override
    public void onDataHolder(DataHolder dataholder)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * onThemeResult and onTheme below take the same Theme type but are separate callbacks, and
     * each can be overridden on its own.
     */
    @Override
    public void onThemeResult(Theme theme)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onBubbleAction(BubbleActionListener bubbleactionlistener)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onTheme(Theme theme)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onLogEntry(LogEntry logentry)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onMessageRequest(MessageRequest messagerequest)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * From here on, many callbacks are final; a subclass that needs to receive channel, connection
     * or flag events cannot do so through this class.
     */
    @Override
    public final void onChannelRequest(ChannelRequest channelrequest)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onConnectionRequest(ConnectionRequest connectionrequest)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onBooleanFlag(BooleanFlagParcelable booleanflagparcelable)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onListItem(ListItemCallback listitemcallback)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onCampaignPage(CampaignPageAdapter campaignpageadapter)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onStepHighlight(StepHighlightView stephighlightview)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onPagedStep(PagedStep pagedstep)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * onTooltip and onViewPathNode stay overridable between final neighbours, so check the
     * modifier before assuming a callback can be handled.
     */
    @Override
    public void onTooltip(TooltipViewImpl tooltipviewimpl)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onViewPathNode(ViewPathNode viewpathnode)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onPromotionItem(PromotionItemDecoration promotionitemdecoration)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onPreciseCapture(PreciseCaptureView precisecaptureview)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Overridable; a subclass that accepts Status results must replace this, since the default
     * throws for any status, successful or not.
     */
    @Override
    public void onStatus(Status status)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onDataRequest(DataRequest datarequest)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onProgressEvent(ProgressEvent progressevent)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onFlag(FlagParcel flagparcel)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCapabilityParcel(CapabilityParcel capabilityparcel)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onConfigRequest(ConfigRequest configrequest)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onProgress(ProgressListener progresslistener)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Final, like onResultListener below, so sync requests always end in
     * UnsupportedOperationException.
     */
    @Override
    public final void onSyncRequest(SyncRequest syncrequest)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onResultListener(ResultListener resultlistener)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onItemCallback(ItemCallback itemcallback)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onResponse(ResponseParcel responseparcel)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onOverlayState(OverlayState overlaystate)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * ThemeConfig is final here while the Theme callbacks above are not, so only the latter can be
     * handled by a subclass.
     */
    @Override
    public final void onThemeConfig(ThemeConfig themeconfig)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onNodeCallback(NodeCallback nodecallback)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onNodeEvent(NodeEvent nodeevent)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Final; language map stores passed here are always rejected.
     */
    @Override
    public final void onLanguageMap(LanguageMapStore languagemapstore)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Does nothing; subclasses call it implicitly and need no setup from this class.
     */
    public AbstractWearableStub()
    {
    }
}
