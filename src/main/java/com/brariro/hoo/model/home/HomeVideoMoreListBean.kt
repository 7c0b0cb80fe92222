/*
 * Declares an empty class with no fields or members.
 */
package com.brariro.hoo.model.home

class HomeVideoMoreListBean
