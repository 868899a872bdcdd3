// Stand-in for Umeng update's UpdateResponse: details of a newer version (never given here).
package com.umeng.update;

public class UpdateResponse {
}
