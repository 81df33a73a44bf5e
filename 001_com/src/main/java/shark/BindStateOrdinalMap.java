/*
 * Translates ConnectionState ordinals into case numbers 1 to 3 for unbind, binding and binded;
 * entries for any other constant stay 0.
 */
package shark;

import shark.ConnectionRegistry.ConnectionState;

final class BindStateOrdinalMap {
   static final int[] $SwitchMap$tmf$ConnectionRegistry$ConnectionState = new int[ConnectionState.values().length];

   static {
      // Each NoSuchFieldError is swallowed, so a constant missing at runtime leaves only its own
      // slot at 0.
      try {
         $SwitchMap$tmf$ConnectionRegistry$ConnectionState[ConnectionState.unbind.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$tmf$ConnectionRegistry$ConnectionState[ConnectionState.binding.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$tmf$ConnectionRegistry$ConnectionState[ConnectionState.binded.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
   }
}
