/*
 * Marker type that ChatRepositoryFactory switches on to choose a view model.
 */
package cn.galvivo.module_chat.reposity

interface ChatRepository
