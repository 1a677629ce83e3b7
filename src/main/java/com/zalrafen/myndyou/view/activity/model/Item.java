/*
 * Holds one public text value and has no behavior of its own.
 */
package com.zalrafen.myndyou.view.activity.model;

public class Item{
    public String text;
}
