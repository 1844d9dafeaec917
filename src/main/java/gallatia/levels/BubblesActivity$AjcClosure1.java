package gallatia.levels;

import android.os.Bundle;

import org.aspectj.runtime.internal.AroundClosure;

public class BubblesActivity$AjcClosure1 extends AroundClosure
{
  public BubblesActivity$AjcClosure1(Object[] args)
  {
    super(args);
  }

  /**
   * state holds the activity, the saved state and then the join point, in the order onCreate builds them.
   */
  @Override
  public Object run(Object[] args)
  {
    ((BubblesActivity)this.state[0]).onCreateBody((Bundle)this.state[1]);
    return null;
  }
}
