/*
 * Stand-in for the BBPOS SDK's CA public key record (com.bbpos.emvswipe.CAPK), which can't be had here.
 */
package com.bbpos.emvswipe;

public class CAPK {
}
