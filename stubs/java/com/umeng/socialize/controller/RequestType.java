// Stand-in for Umeng's RequestType (not served by any registry).
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
