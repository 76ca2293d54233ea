/*
 * Callback that receives the index of the chosen item as a plain int.
 */
package com.mivorio.dev518376.app560809;

/**
 * Told the position of the item chosen.
 */
public interface IntListener
{
  void onSelected(int index);
}
