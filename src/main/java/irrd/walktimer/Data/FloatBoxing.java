/*
 * Mutable float holder, starting at zero, shared through a reference.
 */
package irrd.walktimer.Data;

public class FloatBoxing{
    public float value;
    public FloatBoxing(){
        value  = 0;
    }
}
