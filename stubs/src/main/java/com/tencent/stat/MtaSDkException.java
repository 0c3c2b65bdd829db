// Stand-in for the MTA statistics SDK, which can't be had here: the checked error of startStatService.
package com.tencent.stat;

public class MtaSDkException extends Exception {
}
