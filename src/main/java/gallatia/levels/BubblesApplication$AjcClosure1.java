/*
 * Holds the application and its onCreate join point in state; run() passes them to onCreateBody
 * and returns null, as onCreate is void.
 */
package gallatia.levels;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BubblesApplication$AjcClosure1 extends AroundClosure
{
  public BubblesApplication$AjcClosure1(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    ((BubblesApplication)this.state[0]).onCreateBody((JoinPoint)this.state[1]);
    return null;
  }
}
