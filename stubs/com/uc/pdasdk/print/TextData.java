// Stand-in for the PDA's SDK (the vendor's com.uc.pdasdk can't be had here): a text item of a
// mixed print job.
package com.uc.pdasdk.print;

public final class TextData {
  final String text;
  final int size;
  final int align;

  public TextData(String text, int size, int align, int spacing,
                  boolean bold, boolean underline, boolean italic, boolean inverse) {
    this.text = text;
    this.size = size;
    this.align = align;
  }
}
