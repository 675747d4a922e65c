/*
 * Runs a full-size request and a thumbnail request as one request, tracking each child's state
 * under a lock object supplied by the caller. The thumbnail starts first and may show an image
 * until the full request succeeds; after that the thumbnail is cleared unless it has already
 * finished. Results and permission checks pass up to an optional parent coordinator. The
 * coordinator's own running, complete and cleared status is that of the full request. setRequests
 * must be called before begin, pause, clear or isAnyComplete, because those call the child
 * requests directly.
 */
package unnamed;

public class ThumbnailRequestCoordinator
  implements RequestCoordinator, Request2
{
  public volatile Request2 fullRequest;
  public RequestState fullState;
  public boolean isInProgress;
  public final Object lock;
  public final RequestCoordinator parentCoordinator;
  public volatile Request2 thumbRequest;
  public RequestState thumbState;
  
  public ThumbnailRequestCoordinator(Object paramObject, RequestCoordinator paramRequestCoordinator)
  {
    RequestState localRequestState = RequestState.CLEARED;
    this.thumbState = localRequestState;
    this.fullState = localRequestState;
    this.lock = paramObject;
    this.parentCoordinator = paramRequestCoordinator;
  }
  
  /**
   * Each parentCan check passes when there is no parent, so a top-level coordinator allows
   * whatever its own rules allow.
   */
  public final boolean parentCanNotifyCleared()
  {
    return (this.parentCoordinator == null) || (this.parentCoordinator.canNotifyCleared(this));
  }
  
  public final boolean parentCanNotifyStatusChanged()
  {
    return (this.parentCoordinator == null) || (this.parentCoordinator.canNotifyStatusChanged(this));
  }
  
  public final boolean parentCanSetImage()
  {
    return (this.parentCoordinator == null) || (this.parentCoordinator.canSetImage(this));
  }
  
  @Override
  public void begin()
  {
    synchronized (this.lock)
    {
      this.isInProgress = true;
      try
      {
        // The thumbnail is skipped once the full request has succeeded, so a restart after success
        // does not reload the small image. A child already RUNNING is not begun twice.
        if ((this.fullState != RequestState.SUCCESS) && (this.thumbState != RequestState.RUNNING))
        {
          this.thumbState = RequestState.RUNNING;
          this.thumbRequest.begin();
        }
        if ((this.isInProgress) && (this.fullState != RequestState.RUNNING))
        {
          this.fullState = RequestState.RUNNING;
          this.fullRequest.begin();
        }
        return;
      }
      finally
      {
        this.isInProgress = false;
      }
    }
  }
  
  @Override
  public boolean canNotifyCleared(Request2 paramRequest)
  {
    synchronized (this.lock)
    {
      boolean bool;
      // Only the full request may report being cleared, and not while it is paused.
      if ((parentCanNotifyCleared()) && (paramRequest.equals(this.fullRequest)) && (this.fullState != RequestState.PAUSED)) {
        bool = true;
      } else {
        bool = false;
      }
      return bool;
    }
  }
  
  @Override
  public boolean canNotifyStatusChanged(Request2 paramRequest)
  {
    synchronized (this.lock)
    {
      boolean bool;
      // Only the full request may report status changes, and only while neither child has completed.
      if ((parentCanNotifyStatusChanged()) && (paramRequest.equals(this.fullRequest)) && (!isAnyComplete())) {
        bool = true;
      } else {
        bool = false;
      }
      return bool;
    }
  }
  
  @Override
  public boolean canSetImage(Request2 paramRequest)
  {
    synchronized (this.lock)
    {
      boolean bool;
      // The thumbnail may set the image only until the full request succeeds.
      if ((parentCanSetImage()) && ((paramRequest.equals(this.fullRequest)) || (this.fullState != RequestState.SUCCESS))) {
        bool = true;
      } else {
        bool = false;
      }
      return bool;
    }
  }
  
  @Override
  public void clear()
  {
    synchronized (this.lock)
    {
      // Clearing resets both states to CLEARED, so a later begin starts both children again.
      this.isInProgress = false;
      RequestState localRequestState = RequestState.CLEARED;
      this.fullState = localRequestState;
      this.thumbState = localRequestState;
      this.thumbRequest.clear();
      this.fullRequest.clear();
      return;
    }
  }
  
  @Override
  public boolean isAnyComplete()
  {
    synchronized (this.lock)
    {
      // True when either child reports a completed result, so a finished thumbnail alone counts.
      return (this.thumbRequest.isAnyComplete()) || (this.fullRequest.isAnyComplete());
    }
  }
  
  @Override
  public boolean isCleared()
  {
    synchronized (this.lock)
    {
      boolean bool;
      if (this.fullState == RequestState.CLEARED) {
        bool = true;
      } else {
        bool = false;
      }
      return bool;
    }
  }
  
  @Override
  public boolean isComplete()
  {
    synchronized (this.lock)
    {
      boolean bool;
      if (this.fullState == RequestState.SUCCESS) {
        bool = true;
      } else {
        bool = false;
      }
      return bool;
    }
  }
  
  @Override
  public boolean isEquivalentTo(Request2 paramRequest)
  {
    // Equivalence needs the same class, equivalent full requests and then equivalent thumbnails.
    // Two null children in the same role count as equal. No lock is taken here.
    boolean bool = paramRequest instanceof ThumbnailRequestCoordinator;
    boolean bool2 = false;
    if (bool)
    {
      ThumbnailRequestCoordinator other = (ThumbnailRequestCoordinator)paramRequest;
      boolean bool1;
      if (this.fullRequest == null)
      {
        if (other.fullRequest == null) {
          bool1 = true;
        } else {
          bool1 = false;
        }
      }
      else {
        bool1 = this.fullRequest.isEquivalentTo(other.fullRequest);
      }
      // the thumbnail requests are only compared when the full requests match
      if (bool1)
      {
        if (this.thumbRequest == null)
        {
          if (other.thumbRequest == null) {
            bool2 = true;
          } else {
            bool2 = false;
          }
        }
        else
        {
          bool2 = this.thumbRequest.isEquivalentTo(other.thumbRequest);
        }
      }
    }
    return bool2;
  }
  
  @Override
  public boolean isRunning()
  {
    synchronized (this.lock)
    {
      boolean bool;
      if (this.fullState == RequestState.RUNNING) {
        bool = true;
      } else {
        bool = false;
      }
      return bool;
    }
  }
  
  @Override
  public void onRequestFailed(Request2 paramRequest)
  {
    synchronized (this.lock)
    {
      // Any request other than the full one is taken as the thumbnail. Its failure is recorded but
      // is not passed to the parent.
      if (!paramRequest.equals(this.fullRequest))
      {
        this.thumbState = RequestState.FAILED;
        return;
      }
      this.fullState = RequestState.FAILED;
      if (this.parentCoordinator != null) {
        this.parentCoordinator.onRequestFailed(this);
      }
      return;
    }
  }
  
  @Override
  public void onRequestSuccess(Request2 paramRequest)
  {
    synchronized (this.lock)
    {
      // This is the mirror image of the failure rule: any request other than the thumbnail counts
      // as the full request. A full success is reported upward, and then a thumbnail that is still
      // loading is cleared.
      if (paramRequest.equals(this.thumbRequest))
      {
        this.thumbState = RequestState.SUCCESS;
        return;
      }
      this.fullState = RequestState.SUCCESS;
      if (this.parentCoordinator != null) {
        this.parentCoordinator.onRequestSuccess(this);
      }
      if (!this.thumbState.isComplete()) {
        this.thumbRequest.clear();
      }
      return;
    }
  }
  
  @Override
  public void pause()
  {
    synchronized (this.lock)
    {
      // Children whose state is already complete keep it. The others are marked PAUSED, which for
      // the full request also makes canNotifyCleared refuse.
      if (!this.thumbState.isComplete())
      {
        this.thumbState = RequestState.PAUSED;
        this.thumbRequest.pause();
      }
      if (!this.fullState.isComplete())
      {
        this.fullState = RequestState.PAUSED;
        this.fullRequest.pause();
      }
      return;
    }
  }
  
  /**
   * The first argument becomes the full request and the second the thumbnail.
   */
  public void setRequests(Request2 paramRequest1, Request2 paramRequest2)
  {
    this.fullRequest = paramRequest1;
    this.thumbRequest = paramRequest2;
  }
  
  @Override
  public RequestCoordinator getRoot()
  {
    // Walks up the parent chain; a coordinator with no parent is its own root.
    synchronized (this.lock)
    {
      RequestCoordinator localRequestCoordinator;
      if (this.parentCoordinator != null) {
        localRequestCoordinator = this.parentCoordinator.getRoot();
      } else {
        localRequestCoordinator = this;
      }
      return localRequestCoordinator;
    }
  }
}
