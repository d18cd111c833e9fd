/*
 * Shared list of conversation id strings; being a var, any caller can replace it for every later
 * reader.
 */
package cn.galvivo.message

/**
 * 系统会话ID.
 */
object SystemConversationIds {
    var ids =
            listOf(
                    "1001",
                    "1002",
                    "1003",
                    "1005",
                    "1005",
                    "1007",
                    "1009",
                    "1011",
                    "12545"
            )
}
