/*
 * Declares an empty class with no fields or methods.
 */
package com.talsania.cuotiben.upload;

public class UploadManage {

}
