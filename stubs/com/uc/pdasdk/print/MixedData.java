// Stand-in for the PDA's SDK (the vendor's com.uc.pdasdk can't be had here): a mixed print job,
// the text and bitmap items in the order they are added.
package com.uc.pdasdk.print;

import java.util.ArrayList;

public final class MixedData extends ArrayList<Object> {
}
