// Stand-in for Google's consent SDK (User Messaging Platform), which no registry here serves.
package com.google.android.ump;

public class FormError {
}
