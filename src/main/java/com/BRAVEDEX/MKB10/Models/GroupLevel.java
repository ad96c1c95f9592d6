/*
 * Shared static numbers for a main level and three sub-levels, plus mutable selected ids per
 * sub-level.
 */
package com.BRAVEDEX.MKB10.Models;

public class GroupLevel {
	public static int MainLevel = 0;
	public static int Level1 = 1;
	public static int Level2 = 2;
	public static int Level3 = 3;
	public static  int Level1Id = 0;
	public static  int Level2Id = 0;
	public static  int Level3Id = 0;
}
