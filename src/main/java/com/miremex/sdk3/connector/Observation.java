package com.miremex.sdk3.connector;

/**
 * marker class
 */
public class Observation { 
	
}
