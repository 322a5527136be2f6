/*
 * Declares refreshing templates, setting one template's strength by id, and listing all
 * TemplateData.
 */
package me.torrenor.mobileedu.handler.interfaces;

import java.util.List;

import me.torrenor.mobileedu.model.TemplateData;

public interface ITemplateData {

    void updateTemplate();

    void setTemplateStength(int templateId, int value);

    List<TemplateData> getAllTemplateData();

}
