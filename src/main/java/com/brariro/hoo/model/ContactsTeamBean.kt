/*
 * Pairs a nullable single team with a non-null list of teams.
 */
package com.brariro.hoo.model

data class ContactsTeamBean(val team: Team?, val teamList: List<Team>)
