package com.veltarix.web20calc_free;

/**
 * One-method callback interface; implementers decide what update does.
 */
interface Updater {
   void update();
}
