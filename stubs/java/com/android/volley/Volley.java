// Stand-in for the Volley fork's com.android.volley.Volley (not served by any registry): the served toolbox Volley under this package.
package com.android.volley;

public class Volley extends com.android.volley.toolbox.Volley {
}
