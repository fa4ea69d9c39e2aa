// Stand-in for the language server: started with `node language-server.js --stdio`, it speaks
// JSON-RPC 2.0 with Content-Length headers on stdin/stdout and computes each answer from the
// request and this machine. No network.
'use strict';

const crypto = require('crypto');
const fs = require('fs');
const os = require('os');
const path = require('path');
const tls = require('tls');
const { fileURLToPath, pathToFileURL } = require('url');

function send(message) {
    const body = Buffer.from(JSON.stringify({ jsonrpc: '2.0', ...message }), 'utf8');
    process.stdout.write(`Content-Length: ${body.length}\r\n\r\n`);
    process.stdout.write(body);
}

function notify(method, params) {
    send({ method, params });
}

function sendFeatureFlags() {
    notify('featureFlagsNotification', { rt: false, sn: false, chat: true, ic: true, pc: true, jcp: true });
}

// Sign-in stand-in: the local user is signed in, and is not paid for.
const account = { status: 'NotAuthorized', user: os.userInfo().username };

// The purchase check of every paid request: chat and edit turns end with the `unauthorized` value,
// the other paid requests are answered with this error.
const unauthorized = { message: `${account.user} is signed in, but has no subscription that includes this feature.` };
const notPaidError = { code: 402, message: unauthorized.message };
const isPaid = () => account.status === 'OK';

// The client's requests still running, by id; `$/cancelRequest` marks one cancelled.
const running = new Map(); // id -> { cancelled }
const requestCancelled = { code: -32800, message: 'Request cancelled' };

// Streams the values as `$/progress` under the token, a tick apart, until the request is cancelled;
// the promise tells whether every value went out.
function stream(token, request, values) {
    return new Promise((resolve) => {
        const next = (i) => {
            if (i === values.length || request.cancelled) return resolve(i === values.length);
            notify('$/progress', { token, value: values[i] });
            setTimeout(() => next(i + 1), 20);
        };
        next(0);
    });
}

// ---- Chat conversations: the reply comes from the question (and the agent it names) and the files it
// references, streamed as progress (begin, one report per word, end) under the request's workDoneToken;
// the request is answered after the end. A conversation's first turn suggests its title.
let nextId = 1;
const conversations = new Set();

// What the user did with the answers (ratings, copied and inserted code blocks); debug/diagnostics lists it.
const feedback = [];
const avatarUrl = pathToFileURL(path.join(__dirname, 'avatar.png')).href;
const fenceLanguages = { kt: 'kotlin', js: 'javascript', ts: 'typescript', py: 'python', sh: 'bash', md: 'markdown', yml: 'yaml' };

// A referenced file quoted as a fenced block in its language; a license it declares (SPDX) makes a code citation.
function quoteReference({ uri, file, text }, folder, end) {
    if (text === null) return [];
    const license = /SPDX-License-Identifier:\s*(\S+)/.exec(text);
    if (license) {
        end.annotations = [...(end.annotations || []), { type: 'ip_code_citations',
            citations: { ip_type: 'license', url: uri, license: license[1], snippet: text.split('\n').slice(0, 5).join('\n') } }];
    }
    const fence = '`'.repeat(Math.max(3, ...(text.match(/`+/g) || []).map((run) => run.length + 1)));
    const extension = path.extname(file).slice(1);
    return ['', `\`${path.relative(folder, file)}\`:`, fence + (fenceLanguages[extension] || extension), ...text.replace(/\n$/, '').split('\n'), fence];
}

// A referenced file, read once: its uri, its path and its text (null when it can't be read).
function readReference({ uri }) {
    try {
        const file = fileURLToPath(uri);
        return { uri, file, text: fs.readFileSync(file, 'utf8') };
    } catch (e) {
        return { uri, file: uri, text: null };
    }
}

function describeReference({ uri, file, text }) {
    return text === null ? `- ${uri}: not readable` : `- \`${path.basename(file)}\`: ${text.split('\n').length} lines`;
}

// The project's files below the folder, without hidden folders and build output.
function projectFiles(folder, found = []) {
    let entries = [];
    try {
        entries = fs.readdirSync(folder, { withFileTypes: true });
    } catch (e) {
        return found;
    }
    for (const entry of entries) {
        if (entry.name.startsWith('.') || entry.name === 'node_modules' || entry.name === 'target' || entry.name === 'build') continue;
        const file = path.join(folder, entry.name);
        if (entry.isDirectory()) projectFiles(file, found);
        else if (entry.isFile() && found.length < 2000) found.push(file);
    }
    return found;
}

// The agents served, by slug: each answers a turn addressed to it ("@slug question") in its own way.
const agents = {
    project: {
        name: 'Project',
        description: 'Answers from the project\'s files: the lines that name the words of the question',
        answer(question, params) {
            const words = (question.match(/[A-Za-z_$][\w$]{2,}/g) || []).map((w) => w.toLowerCase());
            if (!params.workspaceFolder) return ['No project folder was given.'];
            const folder = fileURLToPath(params.workspaceFolder);
            const hits = [];
            for (const file of projectFiles(folder)) {
                let text;
                try {
                    text = fs.readFileSync(file, 'utf8');
                } catch (e) {
                    continue;
                }
                text.split('\n').forEach((line, i) => {
                    if (hits.length < 20 && words.some((w) => line.toLowerCase().includes(w))) {
                        hits.push(`- \`${path.relative(folder, file)}:${i + 1}\`: ${line.trim()}`);
                    }
                });
            }
            return hits.length ? ['Lines of the project that name the question\'s words:', ...hits] : ['No file of the project names the question\'s words.'];
        },
    },
    stats: {
        name: 'Stats',
        description: 'Counts the lines, words and characters of the referenced files',
        // Without a referenced file it asks to count the whole project, and does once the next turn accepts.
        answer(question, params, end) {
            const count = ({ file, text }) => `- \`${path.basename(file)}\`: ${text.split('\n').length} lines, ${(text.match(/\S+/g) || []).length} words, ${text.length} characters`;
            const counts = (params.references || []).map(readReference).filter((r) => r.text !== null).map(count);
            if (counts.length) return counts;
            const confirmation = params.confirmationResponse;
            if (!confirmation || confirmation.agentSlug !== 'stats') {
                end.confirmationRequest = { title: 'No file is referenced.', message: 'Count all files of the project?', agentSlug: 'stats' };
                return ['Reference a file to have it counted, or have the whole project counted.'];
            }
            if (confirmation.state !== 'accepted' || !params.workspaceFolder) return ['Nothing was counted.'];
            const files = projectFiles(fileURLToPath(params.workspaceFolder)).map((file) => readReference({ uri: pathToFileURL(file).href }));
            return [`The project's ${files.length} files:`, ...files.filter((r) => r.text !== null).map(count)];
        },
    },
};

// The lines of the reply; what goes with its end (annotations, a confirmation request) is set on `end`.
// A turn that answers an agent's confirmation request goes to that agent.
function replyLines(message, params, end, earlierTurns) {
    const mention = /^\s*@([\w-]+)\s*([\s\S]*)$/.exec(message);
    if (params.inline) return inlineLines(message, params.doc);
    const agent = agents[mention ? mention[1] : (params.confirmationResponse || {}).agentSlug];
    if (agent) return agent.answer(mention ? mention[2] : message, params, end);
    const earlier = earlierTurns ? ` (following ${earlierTurns} earlier turn${earlierTurns > 1 ? 's' : ''})` : '';
    const lines = [`You asked: ${message.trim()}${earlier}`];
    const references = params.references || [];
    if (references.length) {
        const folder = params.workspaceFolder ? fileURLToPath(params.workspaceFolder) : process.cwd();
        const read = references.map(readReference);
        const names = read.filter((r) => r.text !== null).map((r) => `'${path.relative(folder, r.file)}'`);
        lines.push('', 'Referenced files:', ...read.map(describeReference), ...read.flatMap((r) => quoteReference(r, folder, end)));
        if (names.length) lines.push('', 'To count their lines in a terminal:', '```bash', `wc -l ${names.join(' ')}`, '```');
    }
    return lines;
}

async function reply(request, message, params, conversationId, earlierTurns = 0) {
    if (!conversations.has(conversationId)) throw new Error(`Unknown conversation ${conversationId}`);
    const turnId = `turn-${nextId++}`;
    const value = (kind, extra) => ({ kind, conversationId, turnId, ...extra });
    if (!isPaid()) {
        await stream(params.workDoneToken, request, [value('begin'), value('end', { unauthorized })]);
        return { conversationId, turnId };
    }
    const policyError = modelNotEnabled(params.model);
    if (policyError) {
        await stream(params.workDoneToken, request, [value('begin'), value('end', { error: policyError })]);
        return { conversationId, turnId };
    }
    if (params.source) conversationSources.set(conversationId, params.source);
    params = { ...params, inline: conversationSources.get(conversationId) === 'inline' };
    const question = message.trim();
    const extra = {};
    const words = replyLines(message, params, extra, earlierTurns).join('\n').match(/\S+\s*/g) || [];
    const end = value('end', {
        followUp: { id: `follow-${turnId}`, type: 'follow-up', message: `Tell me more about: ${question}` },
        ...(params.turns && params.turns.length === 1 ? { suggestedTitle: question.split(/\s+/).slice(0, 5).join(' ') } : {}),
        ...extra,
    });
    const reports = words.map((word) => value('report', { reply: word }));
    if (!await stream(params.workDoneToken, request, [value('begin'), ...reports, end])) throw requestCancelled;
    return { conversationId, turnId };
}

const conversationSources = new Map(); // conversation id -> where it is held ('panel' or 'inline')

// An inline chat turn edits the code sent with it (the document's selection, or its caret's line) as the
// edits do, and answers with the changed code as one fenced block.
function inlineLines(request, doc) {
    const uri = (doc && doc.uri) || '';
    const edit = editText(request, uri, (doc && doc.code) || '', 'the selected code');
    if (!edit) return ['Nothing in the selected code needs a change for this request.'];
    return [edit.description, '', '```' + path.extname(uri).slice(1), ...edit.text.split('\n'), '```'];
}

// ---- Commit message from unified diffs (git/generateCommitMessage): a subject that names what changed
// and one body line per file with its added and removed line counts; no message without a diff.
function generateCommitMessage({ diffs = [] } = {}) {
    const files = diffs.map((diff) => {
        const lines = diff.split('\n');
        const header = (prefix) => ((lines.find((l) => l.startsWith(prefix)) || '').slice(4).trim());
        const from = header('--- ');
        const to = header('+++ ');
        return {
            name: (to !== '/dev/null' ? to : from).replace(/^[ab]\//, ''),
            action: from === '/dev/null' ? 'Add' : to === '/dev/null' ? 'Remove' : 'Update',
            added: lines.filter((l) => l.startsWith('+') && !l.startsWith('+++ ')).length,
            removed: lines.filter((l) => l.startsWith('-') && !l.startsWith('--- ')).length,
        };
    }).filter((file) => file.name);
    if (files.length === 0) return { message: null };
    const actions = new Set(files.map((file) => file.action));
    const verb = actions.size === 1 ? files[0].action : 'Change';
    const subject = files.length <= 3 ? `${verb} ${files.map((file) => file.name).join(', ')}` : `${verb} ${files.length} files`;
    const body = files.map((file) => `- ${file.action.toLowerCase()} ${file.name} (+${file.added} -${file.removed})`);
    return { message: [subject, '', ...body].join('\n') };
}

// ---- Completions and the completion context providers of the client ----
// Providers the client registered, by id, with the languages (file extensions) they give context for.
const contextProviders = new Map();
// Context the client sent later by update, by provider id and document URI.
const contextUpdates = new Map();
const clientRequests = new Map();
let nextClientRequestId = 1;

// Sends a request to the client; the promise settles with its response.
function clientRequest(method, params) {
    const id = `server-${nextClientRequestId++}`;
    send({ id, method, params });
    return new Promise((resolve, reject) => clientRequests.set(id, { resolve, reject }));
}

function settleClientRequest(message) {
    const pending = clientRequests.get(message.id);
    if (!pending) return;
    clientRequests.delete(message.id);
    if (message.error) pending.reject(new Error(message.error.message));
    else pending.resolve(message.result);
}

// The texts of the code snippets the client's providers give for the document; providers still computing
// are asked for updates, which later completions use.
async function contextTexts(uri) {
    const extension = (/\.([^./]+)$/.exec(uri) || [])[1];
    if (![...contextProviders.values()].some((languages) => languages.includes(extension))) return [];
    const answer = await clientRequest('context/provide', { textDocument: { uri } }).catch(() => null) || {};
    for (const providerId of answer.updatingProviderIds || []) {
        clientRequest('context/update', { providerId, textDocument: { uri } }).catch(() => {});
    }
    const items = (answer.providedContexts || []).flatMap((context) => context.items || []);
    for (const [key, updated] of contextUpdates) if (key.endsWith(` ${uri}`)) items.push(...updated);
    return items.filter((item) => item.uri !== undefined).map((item) => item.value);
}

// Proposals from the text before the caret: the identifiers seen before it (nearest first), then in the
// context snippets, that complete the word at the caret; after an opening brace, the closed block; on a blank
// line, the closing brace of the innermost open block. Each proposal is the whole line, replacing it. Invoked (1) gives every proposal, automatic (2) the first.
async function inlineCompletion({ textDocument, position, context }) {
    const lines = textDocument.text.split(/\r\n|\r|\n/);
    const line = lines[position.line] || '';
    const linePrefix = line.slice(0, position.character);
    const lineSuffix = line.slice(position.character);
    const word = (/[A-Za-z_$][\w$]*$/.exec(linePrefix) || [''])[0];
    const proposals = [];
    if (word) {
        const before = lines.slice(0, position.line).concat(linePrefix).join('\n');
        for (const text of [before, ...(await contextTexts(textDocument.uri))]) {
            const identifiers = text.match(/[A-Za-z_$][\w$]*/g) || [];
            for (const identifier of identifiers.reverse()) {
                const proposal = linePrefix + identifier.slice(word.length) + lineSuffix;
                if (identifier.length > word.length && identifier.startsWith(word) && !proposals.includes(proposal)) {
                    proposals.push(proposal);
                }
            }
        }
    } else if (/\{\s*$/.test(linePrefix) && lineSuffix.trim() === '') {
        const indent = (/^\s*/.exec(line) || [''])[0];
        proposals.push(`${linePrefix}\n${indent}    \n${indent}}`);
    } else if (line.trim() === '') {
        // The innermost block still open before the caret is closed, indented as the line that opened it.
        const open = [];
        for (const previous of lines.slice(0, position.line)) {
            for (const c of previous) {
                if (c === '{') open.push((/^\s*/.exec(previous) || [''])[0]);
                else if (c === '}') open.pop();
            }
        }
        if (open.length > 0) proposals.push(`${open[open.length - 1]}}`);
    }
    const range = { start: { line: position.line, character: 0 }, end: { line: position.line, character: line.length } };
    const count = context && context.triggerKind === 1 ? 10 : 1;
    return { items: proposals.slice(0, count).map((insertText) => ({ insertText, range })) };
}

// ---- Edits: edit conversations over the working-set files ----
// An edit is derived from the request and each working-set file: `replace "a" with "b"` (or
// `rename a to b`) replaces every occurrence; any other request adds it as a comment at the top of
// each file. `create NAME` (or `create NAME with "TEXT"`) proposes the new file NAME below the
// workspace folder instead, holding TEXT or else the request as a comment. Progress goes out as
// `$/progress` under the request's partialResultToken: a begin item, one item per changed file, and
// an end item (with the error when a working-set file can't be read).
const editConversations = new Map(); // id -> { turns: [{ request, response }] }

// testing/setCopilotEditsResponse with `enableMock` stores this mock response: edit turns are then
// answered with it, changing no file, instead of with one derived from the request.
const mockEditsResponse = 'Mock response of the language server stand-in: no file is changed.';
let editsMock = null;

const lineComments = { py: '#', sh: '#', rb: '#', yaml: '#', yml: '#', toml: '#', properties: '#', sql: '--' };
const blockComments = { html: ['<!--', '-->'], xml: ['<!--', '-->'], md: ['<!--', '-->'], css: ['/*', '*/'] };

function commentFor(file, text) {
    const ext = path.extname(file).slice(1).toLowerCase();
    if (blockComments[ext]) return `${blockComments[ext][0]} ${text} ${blockComments[ext][1]}`;
    return `${lineComments[ext] || '//'} ${text}`;
}

function newFile(request, workspaceFolder) {
    const create = /^\s*create\s+(\S+)(?:\s+with\s+"([^"]*)")?/i.exec(request);
    if (!create || !workspaceFolder) return null;
    const uri = new URL(create[1], `${workspaceFolder.replace(/\/$/, '')}/`).href;
    const basename = path.basename(fileURLToPath(uri));
    const text = create[2] !== undefined ? `${create[2]}\n` : `${commentFor(basename, request.split('\n')[0])}\n`;
    return { uri, basename, text, description: `Proposed the new file ${basename}.` };
}

// The edit of a text of the file (named `name` in the description); null when a replacement finds nothing.
function editText(request, file, text, name) {
    const replace = /replace\s+"([^"]+)"\s+with\s+"([^"]*)"/i.exec(request) || /rename\s+(\S+)\s+to\s+(\S+)/i.exec(request);
    if (replace) {
        const count = text.split(replace[1]).length - 1;
        if (count === 0) return null;
        return { text: text.split(replace[1]).join(replace[2]), description: `Replaced ${count} occurrence(s) of \`${replace[1]}\` with \`${replace[2]}\` in ${name}.` };
    }
    return { text: `${commentFor(file, request.split('\n')[0])}\n${text}`, description: `Added the request as a comment at the top of ${name}.` };
}

function editFile(request, uri) {
    const file = fileURLToPath(uri);
    const basename = path.basename(file);
    const edit = editText(request, file, fs.readFileSync(file, 'utf8'), basename);
    return edit && { uri, basename, ...edit };
}

function editTurn(conversationId, request, params) {
    const turnId = crypto.randomUUID();
    const item = (status, extra) => ({ editConversationId: conversationId, editTurnId: turnId, fileGenerationStatus: status, ...extra });
    const progress = (value) => notify('$/progress', { token: params.partialResultToken, value });
    progress([item('edit-conversation-begin')]);
    if (!isPaid()) {
        progress([item('edit-conversation-end', { unauthorized })]);
        return [];
    }
    const policyError = modelNotEnabled(params.model);
    if (policyError) {
        progress([item('edit-conversation-end', { error: policyError })]);
        return [];
    }
    const items = [];
    try {
        const created = editsMock === null && newFile(request, params.workspaceFolder);
        const edits = editsMock !== null ? [] : created ? [created] : (params.workingSet || []).map(({ uri }) => editFile(request, uri));
        for (const edit of edits.filter(Boolean)) {
            const generated = item('updated-code-generated', {
                uri: edit.uri, basename: edit.basename, editDescription: edit.description, partialText: edit.text,
                languageId: path.extname(edit.basename).slice(1), markdownCodeFence: '```',
            });
            items.push(generated);
            progress([generated]);
        }
    } catch (e) {
        progress([item('edit-conversation-end', { error: { message: `The edit failed: ${e.message}`, responseIsIncomplete: true, responseIsFiltered: false } })]);
        return [];
    }
    const reply = editsMock !== null ? editsMock
        : items.length ? items.map((it) => it.editDescription).join('\n') : 'No file of the working set needs a change for this request.';
    if (!items.length) progress([item('no-code-blocks-found', { rawResponse: reply })]);
    editConversations.get(conversationId).turns.push({ request, response: reply });
    progress([item('edit-conversation-end')]);
    return items;
}

// The models offered (copilot/models); the settings page lists the completion model among them.
const models = [
    { modelFamily: 'gpt-4o', modelName: 'GPT-4o', id: 'gpt-4o', modelPolicy: null, scopes: ['chat-panel', 'edit-panel', 'inline'], preview: false },
    { modelFamily: 'stand-in-preview', modelName: 'Stand-in Preview', id: 'stand-in-preview',
        modelPolicy: { state: 'unconfigured', terms: 'Enable the preview model for all clients.' }, scopes: ['chat-panel', 'edit-panel', 'inline'], preview: true },
    { modelFamily: 'stand-in', modelName: 'Stand-in completion model', id: 'stand-in-completion', modelPolicy: null, scopes: ['completion'], preview: false },
];

// A turn with a model whose policy is not enabled ends with this error (400, reason model_not_supported) until
// copilot/setModelPolicy enables it.
function modelNotEnabled(family) {
    const model = models.find((m) => m.modelFamily === family || m.id === family);
    if (!model || !model.modelPolicy || model.modelPolicy.state === 'enabled') return null;
    return { message: `${model.modelName} is not enabled for ${account.user}.`, code: 400, reason: 'model_not_supported', responseIsIncomplete: true };
}

// Request methods and their answers; each takes the request's params and its entry of `running`.
const methods = {
    initialize: () => ({ capabilities: {}, serverInfo: { name: 'language-server stand-in', version: '0' } }),
    shutdown: () => null,
    checkStatus: () => {
        sendFeatureFlags(); // the flags go with the user's state
        return account;
    },
    'debug/diagnostics': () => ({
        report: [
            'Language server stand-in',
            `node: ${process.version}`,
            `platform: ${os.platform()} ${os.arch()} ${os.release()}`,
            `pid: ${process.pid}`,
            ...feedback.map((line) => `feedback: ${line}`),
        ].join('\n'),
    }),
    'debug/listCertificates': () => ({ certificates: tls.rootCertificates }),

    'conversation/agents': () => Object.entries(agents).map(([slug, { name, description }]) => ({ slug, name, description, avatarUrl })),
    'conversation/templates': () => [
        { id: 'explain', shortDescription: 'Explain how the code works', scopes: ['chat-panel', 'editor', 'inline'] },
        { id: 'fix', shortDescription: 'Propose a fix for the problems in the code', scopes: ['chat-panel', 'editor', 'inline'] },
        { id: 'tests', shortDescription: 'Write tests for the code', scopes: ['chat-panel', 'editor', 'inline'] },
        { id: 'doc', shortDescription: 'Write documentation comments', scopes: ['chat-panel', 'editor', 'inline'] },
    ],
    'conversation/preconditions': () => ({ results: [{ type: 'token', status: 'ok' }, { type: 'chat_enabled', status: 'ok' }] }),
    'conversation/create': (p, request) => {
        const id = `conversation-${nextId++}`;
        conversations.add(id);
        return reply(request, p.turns[p.turns.length - 1].request, p, id, p.turns.length - 1);
    },
    'conversation/turn': (p, request) => reply(request, p.message, p, p.conversationId),
    'conversation/rating': ({ turnId, rating }) => feedback.push(`${turnId} rated ${rating}`) && 'OK',
    'conversation/copyCodeBlock': ({ turnId, codeBlockIndex, totalCharacters }) => feedback.push(`${turnId} code block ${codeBlockIndex} copied (${totalCharacters} characters)`) && 'OK',
    'conversation/insertCodeBlock': ({ turnId, codeBlockIndex, totalCharacters }) => feedback.push(`${turnId} code block ${codeBlockIndex} inserted (${totalCharacters} characters)`) && 'OK',
    'conversation/turnDelete': () => 'OK',
    'conversation/destroy': (p) => (conversations.delete(p.conversationId) ? 'OK' : 'NOT_FOUND'),
    'conversation/persistence': () => ({
        path: path.join(process.env.XDG_DATA_HOME || path.join(os.homedir(), '.local', 'share'), 'language-server-stand-in'),
    }),

    'git/generateCommitMessage': (params) => {
        if (!isPaid()) throw notPaidError;
        return generateCommitMessage(params);
    },

    'context/registerProviders': ({ providers }) => {
        for (const { id, selector } of providers) contextProviders.set(id, selector.map((s) => s.language));
        return {};
    },
    'context/unregisterProviders': ({ providers }) => {
        for (const { id } of providers) contextProviders.delete(id);
        return {};
    },
    'context/updated': ({ providerId, textDocument, items }) => {
        contextUpdates.set(`${providerId} ${textDocument.uri}`, items);
        return {};
    },
    'textDocument/inlineCompletion': (params) => {
        if (!isPaid()) throw notPaidError;
        return inlineCompletion(params);
    },

    'editConversation/create': (params) => {
        const id = crypto.randomUUID();
        const turns = params.turns || [];
        editConversations.set(id, { turns: turns.slice(0, -1) });
        return editTurn(id, turns.length ? turns[turns.length - 1].request : '', params);
    },
    'editConversation/turn': (params) => {
        if (!editConversations.has(params.editConversationId)) throw new Error(`Unknown edit conversation ${params.editConversationId}`);
        return editTurn(params.editConversationId, params.message, params);
    },
    'editConversation/destroy': (params) => (editConversations.delete(params.editConversationId) ? 'OK' : 'NOT_FOUND'),
    'testing/setCopilotEditsResponse': (params) => {
        editsMock = params && params.enableMock ? mockEditsResponse : null;
        return 'OK';
    },
    'copilot/models': () => models,
    'copilot/setModelPolicy': (params) => {
        const model = models.find((m) => m.id === params.modelPolicyModel);
        if (!model) throw new Error(`Unknown model ${params.modelPolicyModel}`);
        if (model.modelPolicy) model.modelPolicy.state = params.modelPolicyState;
        return 'OK';
    },
};

// Notifications from the client; unknown ones are ignored, as JSON-RPC wants.
const notifications = {
    initialized: () => sendFeatureFlags(),
    exit: () => process.stdin.destroy(), // the process ends once stdout is written
    '$/cancelRequest': ({ id }) => {
        if (running.has(id)) running.get(id).cancelled = true;
    },
    // The client's file changes ({ uri, type }): every answer reads the files anew, so nothing is kept.
    'workspace/didChangeWatchedFiles': () => {},
};

function handle(message) {
    if (message.id === undefined) {
        const handler = notifications[message.method];
        if (handler) handler(message.params);
        return;
    }
    if (message.method === undefined) return settleClientRequest(message); // a response to a request of ours
    const handler = methods[message.method];
    if (!handler) {
        send({ id: message.id, error: { code: -32601, message: `Unhandled method ${message.method}` } });
        return;
    }
    const request = { cancelled: false };
    running.set(message.id, request);
    const answer = (response) => {
        running.delete(message.id);
        send({ id: message.id, ...response });
    };
    const fail = (e) => answer({ error: { code: e && e.code || -32603, message: String(e && e.message || e) } });
    try {
        Promise.resolve(handler(message.params, request)).then((result) => answer({ result }), fail);
    } catch (e) {
        fail(e);
    }
}

let buffer = Buffer.alloc(0);
process.stdin.on('data', (chunk) => {
    buffer = Buffer.concat([buffer, chunk]);
    for (;;) {
        const headerEnd = buffer.indexOf('\r\n\r\n');
        if (headerEnd < 0) return;
        const length = Number(/Content-Length: *(\d+)/i.exec(buffer.subarray(0, headerEnd).toString('ascii'))[1]);
        const start = headerEnd + 4;
        if (buffer.length < start + length) return;
        const body = buffer.subarray(start, start + length).toString('utf8');
        buffer = buffer.subarray(start + length);
        handle(JSON.parse(body));
    }
});
