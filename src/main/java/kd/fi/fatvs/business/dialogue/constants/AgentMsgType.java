/*
 * Enumerates the kinds of message an agent reply can carry. Each constant pairs a wire code with a
 * multi-language display name, built from a default Chinese label, a resource key and the
 * fi-fatvs-business resource project.
 */
package kd.fi.fatvs.business.dialogue.constants;

import kd.fi.fatvs.common.utils.MultiLangEnumBridge;

/**
 * 用来定义agent返回的消息类型
 */
public enum AgentMsgType {
    text("text",new MultiLangEnumBridge("文本","AgentMsgType_0","fi-fatvs-business")),// 默认可展示纯文本
    /**
     * Uses the same code "text" as the text constant, so the code alone cannot tell an error apart
     * from plain text. Only the constant and its label differ.
     */
    error("text",new MultiLangEnumBridge("错误文本","AgentMsgType_1","fi-fatvs-business")),//默认可展示纯文本
    link("link",new MultiLangEnumBridge("链接","AgentMsgType_2","fi-fatvs-business")),// 展示 链接
    img("img",new MultiLangEnumBridge("图片","AgentMsgType_3","fi-fatvs-business")),// 展示 图片
    table("table",new MultiLangEnumBridge("表格","AgentMsgType_4","fi-fatvs-business")),// 展示 表格
    markdown("markdown",new MultiLangEnumBridge("Markdown","AgentMsgType_5","fi-fatvs-business")),// 支持markdown标签的文本
    thinking("thinking",new MultiLangEnumBridge("思考过程","AgentMsgType_6","fi-fatvs-business")),// 大模型的思考过程
    reference("reference",new MultiLangEnumBridge("参考内容","AgentMsgType_7","fi-fatvs-business")),// 大模型的引用资料,展示在内容的后面（页脚）。
    form("form",new MultiLangEnumBridge("确认框","AgentMsgType_8","fi-fatvs-business")),// 大模型要展示的表单
    ;
    private String code;
    private MultiLangEnumBridge bridge;

    AgentMsgType(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }
}
