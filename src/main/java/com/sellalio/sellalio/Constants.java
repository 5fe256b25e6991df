package com.sellalio.sellalio;

/**
 * App constants
 */
public class Constants {

}
