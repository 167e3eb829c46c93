// Stand-in for Umeng's UpdateResponse (not served by any registry).
package com.umeng.update;

public class UpdateResponse {
}
