/*
 * Declares an empty abstract class that has no fields or methods.
 */
package com.dranelio.ludoland;

public abstract class SfSdkBase{

}
