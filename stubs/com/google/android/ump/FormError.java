// Stand-in for Google's consent SDK (User Messaging Platform), which no registry serves: consent is obtained, no form is required.
package com.google.android.ump;

public class FormError {
}
