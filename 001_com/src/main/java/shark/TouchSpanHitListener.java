/*
 * Declares a single method that receives a touchSpanHit boolean flag.
 */
package shark;

public interface TouchSpanHitListener {

    void setTouchSpanHit(boolean touchSpanHit);
}
